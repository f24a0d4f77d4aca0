/*
 * Contract for saving one test report and loading back every report saved so far.
 */
package com.facebook.fpts.common.report;

import java.util.List;

public interface JsonReport {
    boolean write(JsonTestReportWriter jsonTestReportWriter);

    List<JsonTestReport> readAll();
}
