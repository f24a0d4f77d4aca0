/*
 * Passes MFA_1 when the app registered under "com.facebook.services" exists and its metadata value
 * for the services flavor key equals "phonestate". The outcome is shown as a marked table row and
 * logged as "true" or "false".
 */
package com.facebook.fpts.tol.mfa;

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
 * MFA enabled Facebook services is present and enabled
 */
class MFA01 implements TestObject {
  private static final String TEST_NAME = "MFA_1";
  private static final String FLAVOR_META_DATA_KEY = "oxygen__servicesFlavorName";
  private static final String FLAVOR_MFA = "phonestate";

  private final FPTSHelperResult fptsHelperResult;

  MFA01(FPTSHelperResult fptsHelperResult) {
    this.fptsHelperResult = fptsHelperResult;
  }

  @Override
  public void execute(JsonTestReportWriter jsonTestReportWriter) {
    FPTSAppInfo appInfo =
        fptsHelperResult.getAppInfos().get("com.facebook.services");
    // A missing app fails the check. Because equals is called on the constant, an absent or null
    // flavor value also fails instead of throwing.
    boolean correctFlavorName = appInfo != null &&
        FLAVOR_MFA.equals(appInfo.getMetaData().get(FLAVOR_META_DATA_KEY));

    // The same mark is used in both the row title and its detail line, so both agree with the
    // logged result.
    TableTextLineMark mark =
        correctFlavorName ? TableTextLineMark.GREEN_MARK : TableTextLineMark.RED_CROSS;

    TableText title = TableTextBuilder.of()
        .addLine(mark, String.format("%s: MFA enabled Facebook services is present and enabled", TEST_NAME))
        .build();

    TableText content = TableTextBuilder.singleLine(
        mark, "MFA enabled Facebook services is present and enabled");

    TableData data = TableDataBuilder.of(title).addDetail(content).build();
    jsonTestReportWriter.addTableRowItem(data);

    jsonTestReportWriter.putLog(TEST_NAME, String.valueOf(correctFlavorName));
  }
}
