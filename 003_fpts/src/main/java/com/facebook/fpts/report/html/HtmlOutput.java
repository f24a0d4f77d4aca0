/*
 * Renders the merged result map through a FreeMarker template loaded from the classpath into an
 * HTML file, and can open that file in the desktop browser. Before rendering, dump adds
 * configuration, version and time entries to the caller's map, so any output that runs after it
 * sees them too. Each failure prints a message and yields false instead of throwing.
 */
package com.facebook.fpts.report.html;

import com.facebook.fpts.common.FPTSConstants;
import com.facebook.fpts.common.config.Config;
import com.facebook.fpts.report.ReportConfig;
import com.facebook.fpts.report.ReportOutput;
import com.facebook.fpts.util.FPTSUtils;

import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class HtmlOutput implements ReportOutput {
  private static final String TEMPLATE_FILE_NAME = "fpts.ftlh";

  private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
  private final Config config;
  private final ReportConfig reportConfig;
  private final boolean showHTML;
  private final Configuration configuration;
  private final ObjectWrapper objectWrapper;

  public HtmlOutput(Config config, ReportConfig reportConfig, boolean showHTML) {
    this.config = config;
    this.reportConfig = reportConfig;
    this.showHTML = showHTML;
    this.configuration = new Configuration(Configuration.VERSION_2_3_23);
    configuration.setDefaultEncoding("UTF-8");
    configuration.setClassForTemplateLoading(HtmlOutput.class, "/");
    // With rethrowing on and logging off, template errors reach dump's TemplateException branch
    // once, with no duplicate log from FreeMarker.
    configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
    configuration.setLogTemplateExceptions(false);
    this.objectWrapper = new CustomObjectWrapper(configuration.getIncompatibleImprovements());
  }

  @Override
  public boolean dump(Map<String, Object> result) {
    // An empty string when FBNS is needed, otherwise "na".
    result.put("fbns", config.isNeedsFBNS() ? "" : "na");
    result.put("expected_partner_id", config.getPartnerId());
    result.put("version", FPTSConstants.FPTS_VERSION_STRING);
    result.put("datetime", formatter.format(reportConfig.getDate()));
    result.put("should_preload_fblite",
        String.valueOf(FPTSUtils.shouldPreloadFBLite((String) result.get("device_ram_size"))));

    Template template;
    try {
      template = configuration.getTemplate(TEMPLATE_FILE_NAME);
    } catch (IOException e) {
      e.printStackTrace();
      System.out.println("Error : could not read html report template");
      return false;
    }

    File htmlFile = reportConfig.createFile(".html");

    try (FileWriter fw = new FileWriter(htmlFile)) {
      // The custom wrapper is passed on each call, so enum values in the map render as strings.
      template.process(result, fw, objectWrapper);
      // Runs only after the template has rendered; its IOException is caught inside, so a failed
      // browser launch still returns true.
      maybeShowHtml(htmlFile);
      return true;
    } catch (TemplateException e) {
      e.printStackTrace();
      System.out.println("Error : html report com is invalid");
      return false;
    } catch (IOException e) {
      System.out.println("Error : could not write html report file");
      return false;
    }
  }

  private void maybeShowHtml(File file) {
    if (!showHTML) return;
    try {
      Desktop.getDesktop().browse(file.toURI());
    } catch (IOException e) {
      System.out.println("Could not open html report" + System.lineSeparator());
    }
  }
}
