package com.facebook.fpts.tol.fbt;

import com.facebook.fpts.common.config.Config;
import com.facebook.fpts.common.report.JsonTestReportWriter;
import com.facebook.fpts.permission.PermissionManager;
import com.facebook.fpts.report.Report;
import com.facebook.fpts.tol.TestObject;
import com.facebook.fpts.tol.TestObjectList;
import com.facebook.fpts.xplat.FPTSHelperResult;

import java.util.Date;

/**
 * Runs the FBT checks into one JSON log and adds an overall FBT_PASSED entry derived from the
 * per-test results.
 */
public class FBT implements TestObjectList {
  private static final String TEST_NAME = "FBT";
  private static final int FBT_COUNT = 18;

  private final TestObject[] testObjects;

  public FBT(
      Config config,
      FPTSHelperResult fptsHelperResult,
      PermissionManager permissionManager) {
    testObjects = new TestObject[] {
        new FBT03(config, fptsHelperResult, permissionManager),
        new FBT18(config, fptsHelperResult),
    };
  }

  @Override
  public void execute(Report report) {
    JsonTestReportWriter jsonTestReportWriter =
        new JsonTestReportWriter(TEST_NAME, new Date().getTime());
    // Every test object runs before the scan, so its FBT_n result is already in the writer when
    // FBT_PASSED is computed.
    for (TestObject testObject : testObjects) {
      testObject.execute(jsonTestReportWriter);
    }
    boolean testPassed = true;
    String booleanFalse = Boolean.FALSE.toString();
    // Scans FBT_1 through FBT_18, each from the writer or, when the writer does not hold it, from
    // the report; only an explicit "false" fails the suite, so "na" or a key that was never
    // logged counts as passing.
    for (int i = 1; i <= FBT_COUNT; i++) {
      String value = jsonTestReportWriter.getLog(TEST_NAME + "_" + i);
      if (booleanFalse.equals(value.isEmpty() ? report.get(TEST_NAME + "_" + i) : value)) {
        testPassed = false;
        break;
      }
    }
    jsonTestReportWriter.putLog(TEST_NAME + "_PASSED", String.valueOf(testPassed));
    report.getJsonReport().write(jsonTestReportWriter);
  }
}
