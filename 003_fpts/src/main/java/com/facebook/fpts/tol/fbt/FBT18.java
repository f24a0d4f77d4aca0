/*
 * Verifies the signature of every app in the helper result. Apps that AppInfoUtils treats as
 * system apps must match the configured preload signature, and all other apps must match the
 * consumer release signature. Each app that is considered logs its own result, FBT_18 holds the
 * combined result, and failing consumer apps are joined into a comma-separated list.
 */
package com.facebook.fpts.tol.fbt;

import com.facebook.fpts.common.config.Config;
import com.facebook.fpts.common.report.JsonTestReportWriter;
import com.facebook.fpts.tol.TestObject;
import com.facebook.fpts.util.AppInfoUtils;
import com.facebook.fpts.xplat.FPTSAppInfo;
import com.facebook.fpts.xplat.FPTSAppSignature;
import com.facebook.fpts.xplat.FPTSHelperResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Check whether Preloaded and consumer version of each app are properly signed.
 */
class FBT18 implements TestObject {
  private static final String NAME = "FBT_18";
  private static final String WRONG_SIGNATURE = "consumer_apps_with_wrong_signature";
  private static final String CORRECT_SIGNATURE_FORMAT = "%s_has_correct_signature";

  private final Config config;
  private final FPTSHelperResult fptsHelperResult;

  FBT18(Config config, FPTSHelperResult fptsHelperResult) {
    this.config = config;
    this.fptsHelperResult = fptsHelperResult;
  }

  @Override
  public void execute(JsonTestReportWriter jsonTestReportWriter) {
    Map<String, FPTSAppInfo> appInfos = fptsHelperResult.getAppInfos();
    List<String> consumerAppsWithWrongSignature = new ArrayList<>();
    // Starts true, so an empty app map, or one holding only uninstalled consumer apps, passes with
    // an empty wrong-signature list.
    boolean fbt18 = true;
    for (FPTSAppInfo appInfo : appInfos.values()) {
      String packageName = appInfo.getPackageName();
      boolean hasCorrectSignature = hasCorrectSignature(appInfo, config);
      boolean isSystemApp = AppInfoUtils.isSystemApp(packageName);
      // Uninstalled consumer apps are ignored, but system apps are kept even when not installed;
      // hasCorrectSignature then returns false and fails the test.
      if (!isSystemApp && !appInfo.isInstalled()) {
        continue;
      }
      // Facebook services is still logged below, but it counts toward FBT_18 only when the config
      // says FBNS is needed.
      if (!"com.facebook.services".equals(packageName) ||
          config.isNeedsFBNS()) {
        fbt18 = fbt18 && hasCorrectSignature;
      }

      jsonTestReportWriter.putLog(
          String.format(CORRECT_SIGNATURE_FORMAT, appInfo.getName()),
          Boolean.toString(hasCorrectSignature));
      if (!isSystemApp && !hasCorrectSignature) {
        consumerAppsWithWrongSignature.add(appInfo.getName());
      }
    }

    jsonTestReportWriter.putLog(NAME, String.valueOf(fbt18));
    // The list follows the iteration order of the helper's app map.
    jsonTestReportWriter.putLog(WRONG_SIGNATURE, String.join(",", consumerAppsWithWrongSignature));
  }

  private boolean hasCorrectSignature(FPTSAppInfo appInfo, Config config) {
    if (appInfo == null || !appInfo.isInstalled()) {
      return false;
    }

    FPTSAppSignature expectedSignature;
    if (AppInfoUtils.isSystemApp(appInfo.getPackageName())) {
      expectedSignature = config.getPreloadSignature();
    } else {
      expectedSignature = FPTSAppSignature.CONSUMER_RELEASE;
    }

    // Compared by identity, so the app's signature must be the same constant as the expected one.
    return expectedSignature == appInfo.getSignature();
  }
}
