/*
 * Runs the MFA checks as one report section. It first logs whether the FBNS extra permission from
 * the config is valid on the device, and what that permission is. It then runs MFA01 and MFA02
 * into a shared writer and finally writes that writer into the report's JSON report. The two tests
 * run only when the config needs FBNS and the permission is valid; otherwise the section holds
 * just the two permission logs, with no MFA_1 or MFA_2 entries.
 */
package com.facebook.fpts.tol.mfa;

import com.facebook.fpts.common.config.Config;
import com.facebook.fpts.common.report.JsonTestReportWriter;
import com.facebook.fpts.common.report.html.header.TableHeaderBuilder;
import com.facebook.fpts.common.report.html.text.TableText;
import com.facebook.fpts.common.report.html.text.TableTextBuilder;
import com.facebook.fpts.permission.PermissionManager;
import com.facebook.fpts.report.Report;
import com.facebook.fpts.tol.TestObject;
import com.facebook.fpts.tol.TestObjectList;
import com.facebook.fpts.xplat.FPTSHelperResult;

import java.util.Date;

/**
 * MFA tests
 */
public class MFA implements TestObjectList {

  private static final String FBNS_HAS_EXTRA_PERMISSION = "fbns_has_extra_permission";
  private static final String FBNS_EXTRA_PERMISSION = "fbns_extra_permission";

  private final Config config;
  private final TestObject[] testObjects;
  private final PermissionManager permissionManager;

  public MFA(
      Config config,
      FPTSHelperResult fptsHelperResult,
      PermissionManager permissionManager) {
    this.config = config;
    this.permissionManager = permissionManager;
    testObjects = new TestObject[] {
        new MFA01(fptsHelperResult),
        new MFA02(config, fptsHelperResult),
    };
  }

  @Override
  public void execute(Report report) {
    String permission = config.getFbnsExtraPermission();
    boolean hasPermission = permissionManager.isValid(permission);
    JsonTestReportWriter jsonTestReportWriter =
        new JsonTestReportWriter("MFA", new Date().getTime());
    jsonTestReportWriter.putLog(FBNS_HAS_EXTRA_PERMISSION, Boolean.toString(hasPermission));
    jsonTestReportWriter.putLog(FBNS_EXTRA_PERMISSION, permission);

    // Run all tests only if FBNS is needed and the permission is valid on the device, otherwise skip them.
    if (config.isNeedsFBNS() && hasPermission) {
      TableText title = TableTextBuilder.singleLine("MFA");
      // The header row is added before the tests run, so their table rows follow it.
      jsonTestReportWriter.addTableRowItem(TableHeaderBuilder.ofTarget(title).build());

      for (TestObject testObject : testObjects) {
        testObject.execute(jsonTestReportWriter);
      }
    }

    // Written in both branches, so a skipped section still reports the two permission logs that
    // explain the skip.
    report.getJsonReport().write(jsonTestReportWriter);
  }
}
