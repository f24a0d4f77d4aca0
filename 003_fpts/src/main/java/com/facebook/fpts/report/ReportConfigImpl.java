/*
 * Derives every path a report run needs from the device manufacturer, the model and a timestamp.
 * The constructor cleans the device strings and builds one shared file stem. It then picks the
 * output folder and creates the temporary JSON folder right away, so constructing it touches the
 * file system. createFile reuses the same stem for each extension, so the reports sit side by
 * side.
 */
package com.facebook.fpts.report;

import com.facebook.fpts.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReportConfigImpl implements ReportConfig {
  private final Date date;
  private final File base;
  private final String fileName;
  private final File outputFolder;
  private final File tempFolder;

  private static String cleanDeviceInfoString(String info) {
    // Only spaces are replaced, e.g. "Phone 2" becomes "Phone-2"; other characters pass through
    // into file and folder names.
    return info.replaceAll(" ", "-");
  }

  private static String createFileName(String manufacturer, String model, Date date) {
    SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    // E.g. manufacturer "Big-Co" and model "Phone-2" give
    // "Big-Co_Phone-2_<yyyyMMdd-HHmmss>_fpts-log"; createFile appends the extension later.
    return manufacturer + "_" + model + "_" + fmt.format(date) + "_fpts-log";
  }

  private static File createOutputFolder(String outputFolderParam, File basePathFolder, String model) {
    if (outputFolderParam != null) {
      return new File(outputFolderParam);
    }
    return new File(basePathFolder, model);
  }

  private static File createTempDirectory(String fileName, File backupDir) {
    try {
      return Files.createTempDirectory(fileName).toFile();
    } catch (IOException e) {
      // In case we cannot create the temp dir, the intermediate JSON files go to a folder of their
      // own inside the folder where the report will be created.
      return new File(backupDir, fileName);
    }
  }

  public ReportConfigImpl(
      Date date,
      File base,
      String model,
      String manufacturer,
      String outputFolderParam) {
    model = cleanDeviceInfoString(model);
    manufacturer = cleanDeviceInfoString(manufacturer);
    this.date = date;
    this.base = base;
    this.fileName = createFileName(manufacturer, model, date);
    this.outputFolder = createOutputFolder(outputFolderParam, base, model);
    // Must run after fileName and outputFolder are set, since the fallback folder is built from
    // both.
    this.tempFolder = createTempDirectory(this.fileName, this.outputFolder);
  }

  @Override
  public Date getDate() {
    return date;
  }

  @Override
  public File createFile(String extension) {
    // Returns null rather than throwing when the folder cannot be ensured.
    if (!FileUtils.ensureDirectoryExist(outputFolder)) {
      return null;
    }

    return new File(outputFolder, fileName + extension);
  }

  @Override
  public File getJsonPath() {
    return tempFolder;
  }

  @Override
  public File getBasePath() {
    return base;
  }
}
