/*
 * Merges per-test JSON reports and supplied logs into one map and hands that map to each output in
 * turn. The map holds the live items list under "items", so rows appended during generate appear
 * without putting it again.
 */
package com.facebook.fpts.report;

import com.facebook.fpts.common.report.JsonReport;
import com.facebook.fpts.common.report.JsonTestReport;
import com.facebook.fpts.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportImpl implements Report {
  private final Map<String, Object> result = new HashMap<>();
  private final List<String> items = new ArrayList<>();
  private final JsonReport jsonReport;
  private final ReportConfig reportConfig;
  private final ReportOutput[] outputs;

  public ReportImpl(JsonReport jsonReport, ReportConfig reportConfig, ReportOutput... outputs) {
    this.outputs = outputs;
    this.jsonReport = jsonReport;
    this.reportConfig = reportConfig;
    result.put("items", items);
  }

  @Override
  public JsonReport getJsonReport() {
    return jsonReport;
  }

  @Override
  public boolean isTrue(String key) {
    return "true".equalsIgnoreCase(get(key));
  }

  @Override
  public String get(String key) {
    Object res = result.get(key);
    // Missing keys and non-string values such as the items list both read as "", so isTrue treats
    // them as false.
    if (!(res instanceof String)) return "";
    return (String) res;
  }

  @Override
  public Report addAll(Map<String, String> logs) {
    // Later values overwrite earlier ones; a log named "items" would replace the table-row list.
    result.putAll(logs);
    return this;
  }

  /**
   * Generates reports in all output formats and returns whether all was successful
   */
  @Override
  public boolean generate() {
    for (JsonTestReport testReport : jsonReport.readAll()) {
      result.putAll(testReport.getLog());
      items.addAll(testReport.getTableRows());
    }
    // The intermediate JSON folder is removed once merged, before any output runs.
    FileUtils.deleteDirectory(reportConfig.getJsonPath());

    for (ReportOutput output : outputs) {
      // Outputs share the same map and may add to it, so their order matters; the first failure
      // skips the rest.
      if (!output.dump(result)) {
        return false;
      }
    }

    return true;
  }
}
