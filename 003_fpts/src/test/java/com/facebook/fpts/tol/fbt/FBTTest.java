/*
 * Checks that FBT_PASSED is derived from the FBT results already held in the report: one false
 * makes it false, while true and na entries leave it true. fbtPassed seeds a fresh report with the
 * given results, runs FBT with an empty helper result, and reads FBT_PASSED from the first log
 * entry.
 */
package com.facebook.fpts.tol.fbt;

import static org.junit.Assert.assertEquals;

import com.facebook.fpts.common.config.Config;
import com.facebook.fpts.common.report.JsonReportImpl;
import com.facebook.fpts.permission.PermissionManagerImpl;
import com.facebook.fpts.report.Report;
import com.facebook.fpts.report.ReportImpl;
import com.facebook.fpts.xplat.FPTSHelperResult;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FBTTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String fbtPassed(Map<String, String> results) throws Exception {
    // addAll stores the given results before FBT runs, so FBT_PASSED also reflects checks that FBT
    // itself does not perform.
    Report report = new ReportImpl(new JsonReportImpl(folder.newFolder()), null).addAll(results);
    // FBT_3 and FBT_18 pass: no installer permission is asked for and no app is reported.
    new FBT(new Config(), new FPTSHelperResult.Builder().build(), new PermissionManagerImpl(30))
        .execute(report);
    return report.getJsonReport().readAll().get(0).getLog().get("FBT_PASSED");
  }

  @Test
  public void fbtPassedReadsTheChecksThatTheReportHolds() throws Exception {
    // FBT_1 being false is enough to fail, even though FBT_2 passed.
    assertEquals("false", fbtPassed(ImmutableMap.of("FBT_1", "false", "FBT_2", "true")));
    assertEquals("true", fbtPassed(ImmutableMap.of("FBT_1", "true", "FBT_4", "na")));
  }
}
