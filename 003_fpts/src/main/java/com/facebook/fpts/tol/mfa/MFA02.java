/*
 * Passes MFA_2 when the app registered under "com.facebook.services" has the FBNS extra permission
 * from the config granted. The result is shown as a marked table row naming the permission and is
 * logged as "true" or "false".
 */
package com.facebook.fpts.tol.mfa;

import com.facebook.fpts.common.config.Config;
import com.facebook.fpts.common.report.JsonTestReportWriter;
import com.facebook.fpts.common.report.html.data.TableData;
import com.facebook.fpts.common.report.html.data.TableDataBuilder;
import com.facebook.fpts.common.report.html.text.TableText;
import com.facebook.fpts.common.report.html.text.TableTextBuilder;
import com.facebook.fpts.common.report.html.text.TableTextLineMark;
import com.facebook.fpts.tol.TestObject;
import com.facebook.fpts.xplat.FPTSAppInfo;
import com.facebook.fpts.xplat.FPTSHelperResult;

/**
 * MFA custom permission is correctly granted on Facebook services
 */
class MFA02 implements TestObject {
  private static final String TEST_NAME = "MFA_2";

  private final Config config;
  private final FPTSHelperResult fptsHelperResult;

  MFA02(Config config, FPTSHelperResult fptsHelperResult) {
    this.config = config;
    this.fptsHelperResult = fptsHelperResult;
  }

  @Override
  public void execute(JsonTestReportWriter jsonTestReportWriter) {
    // This is the same config value that MFA checks for validity before running this test, so the
    // permission here is one the permission manager accepted.
    String permission = config.getFbnsExtraPermission();
    FPTSAppInfo appInfo =
        fptsHelperResult.getAppInfos().get("com.facebook.services");
    // A missing app, or a permission absent from its permission map, counts as not granted.
    boolean granted = appInfo != null && appInfo.getPermissions().getOrDefault(permission, false);

    TableTextLineMark mark =
        granted ? TableTextLineMark.GREEN_MARK : TableTextLineMark.RED_CROSS;

    TableText title = TableTextBuilder.of()
        .addLine(mark, String.format("%s: Facebook services has correct MFA permission", TEST_NAME))
        .build();

    TableText content =
        TableTextBuilder.singleLine(mark, String.format("Facebook services has permission %s", permission));

    TableData data = TableDataBuilder.of(title).addDetail(content).build();
    jsonTestReportWriter.addTableRowItem(data);

    // Logged after the table row, using the same flag that chose the mark.
    jsonTestReportWriter.putLog(TEST_NAME, String.valueOf(granted));
  }
}
