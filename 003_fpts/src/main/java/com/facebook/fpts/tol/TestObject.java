package com.facebook.fpts.tol;

import com.facebook.fpts.common.report.JsonTestReportWriter;

/**
 * One check; it logs its results and table rows into the writer of its list.
 */
public interface TestObject {
  /**
   * In FBC every check of the list logs into the same writer.
   */
  void execute(JsonTestReportWriter jsonTestReportWriter);
}
