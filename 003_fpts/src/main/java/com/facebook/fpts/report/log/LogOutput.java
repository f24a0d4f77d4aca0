/*
 * Writes the result map as a sorted key=value text file that ends in a checksum line, then records
 * that file's canonical path in a fixed-name file under the base path. Sorting once and filtering
 * with the same key test keeps the checksum input and the file lines in the same order and set.
 * Any failure returns false.
 */
package com.facebook.fpts.report.log;

import com.facebook.fpts.common.CommonUtils;
import com.facebook.fpts.common.FPTSConstants;
import com.facebook.fpts.report.ReportConfig;
import com.facebook.fpts.report.ReportOutput;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class LogOutput implements ReportOutput {
  private static final String FPTS_OUTPUT_VERSION = "version=" + FPTSConstants.FPTS_VERSION_STRING;
  private final ReportConfig reportConfig;
  private final List<String> blockFields;

  public LogOutput(ReportConfig reportConfig, List<String> blockFields) {
    this.reportConfig = reportConfig;
    this.blockFields = blockFields;
  }

  @Override
  public boolean dump(Map<String, Object> result) {
    // E.g. {b=2, a=1, items=[...]} writes the version line, then a=1 and b=2, then the checksum;
    // "items" and blocked fields are skipped.
    SortedMap<String, Object> orderedResult = new TreeMap<>(result);

    String checksum = calculateChecksum(orderedResult);
    if (checksum == null) {
      System.out.println("Could not calculate checksum" + System.lineSeparator());
      return false;
    }

    File logFile = writeLogTextFile(orderedResult, checksum);
    // A null log file from a failed write makes this return false.
    return writeFPTSUploaderPath(logFile);
  }

  private File writeLogTextFile(Map<String, Object> orderedResult, String checksum) {
    final File logFile = reportConfig.createFile(".txt");
    try (FileWriter fw = new FileWriter(logFile)) {
      fw.write(FPTS_OUTPUT_VERSION + System.lineSeparator());
      for (Map.Entry<String, Object> e : orderedResult.entrySet()) {
        if (invalidKey(e.getKey())) continue;
        fw.write(e.getKey() + "=" + e.getValue() + System.lineSeparator());
      }
      fw.write(FPTSConstants.CHECKSUM + "=" + checksum + System.lineSeparator());
    } catch (IOException ignored) {
      return null;
    }

    return logFile;
  }

  private boolean writeFPTSUploaderPath(File logFile) {
    if (logFile == null) return false;
    final File homeDir = reportConfig.getBasePath();
    // FileWriter truncates, so each run replaces the previously recorded path.
    final File locationFile = new File(homeDir, FPTSConstants.FPTS_LOG_NAME_FILE);

    try (FileWriter fw = new FileWriter(locationFile)) {
      fw.write(logFile.getCanonicalPath());
    } catch (IOException ignored) {
      return false;
    }

    // Everything is fine
    return true;
  }

  private String calculateChecksum(Map<String, Object> orderedResult) {
    StringBuilder sb = new StringBuilder();
    // Input is this fixed prefix, then FPTS_OUTPUT_VERSION, then each pair with no separator
    // between pairs, e.g. a=1b=2; the file's line breaks are not part of it.
    sb.append("CHECKSUM_SALT_PLACEHOLDER");
    sb.append(FPTS_OUTPUT_VERSION);
    for (Map.Entry<String, Object> e : orderedResult.entrySet()) {
      if (invalidKey(e.getKey())) continue;
      sb.append(e.getKey()).append("=").append(e.getValue());
    }
    return CommonUtils.calculateCheckSum(sb.toString());
  }

  private boolean invalidKey(String key) {
    // The items list is left out of both the file and the checksum, as are the configured blocked
    // fields.
    return isFieldRestricted(key) || "items".equals(key);
  }

  private boolean isFieldRestricted(String field) {
    return blockFields.contains(field);
  }
}
