/*
 * Checks that the app registered under "com.facebook.system" holds each installer permission from
 * the config that the permission manager accepts as valid. Each checked permission is logged on
 * its own, the combined result goes under FBT_3, and a sorted "permission=granted" summary is
 * logged under the app's name. Permissions the manager rejects are skipped, so they neither fail
 * the test nor appear in the summary.
 */
package com.facebook.fpts.tol.fbt;

import com.facebook.fpts.common.config.Config;
import com.facebook.fpts.common.report.JsonTestReportWriter;
import com.facebook.fpts.permission.PermissionManager;
import com.facebook.fpts.tol.TestObject;
import com.facebook.fpts.xplat.FPTSAppInfo;
import com.facebook.fpts.xplat.FPTSHelperResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Facebook system app on a device holds every valid installer permission
 */
class FBT03 implements TestObject {
  private static final String NAME = "FBT_3";
  private final Config config;
  private final FPTSHelperResult fptsHelperResult;
  private final PermissionManager permissionManager;

  FBT03(
      Config config,
      FPTSHelperResult fptsHelperResult,
      PermissionManager permissionManager) {
    this.config = config;
    this.fptsHelperResult = fptsHelperResult;
    this.permissionManager = permissionManager;
  }

  @Override
  public void execute(JsonTestReportWriter jsonTestReportWriter) {
    FPTSAppInfo appInfo =
        fptsHelperResult.getAppInfos().get("com.facebook.system");
    // A missing app yields an empty name, so the summary key becomes "_permissions" and every
    // checked permission is logged as false.
    String appName = appInfo == null ? "" : appInfo.getName();
    // Stays true when no configured permission is valid, which gives a passing FBT_3 and an empty
    // summary string.
    boolean allMatch = true;
    Map<String, String> permissionStatus = new HashMap<>();
    for (String permission : config.getInstallerPermissions()) {
      if (!permissionManager.isValid(permission)) {
        continue;
      }

      boolean granted = appInfo != null && appInfo.getPermissions().getOrDefault(permission, false);

      allMatch = allMatch && granted;

      jsonTestReportWriter.putLog(permissionManager.getLogKey(appName, permission),
          Boolean.toString(granted));

      // The map is keyed on the permission, so a permission listed twice in the config appears
      // once in the summary.
      permissionStatus.put(permission, Boolean.toString(granted));
    }

    jsonTestReportWriter.putLog(NAME, Boolean.toString(allMatch));

    List<Map.Entry<String, String>> sortedPermissionStatus = new ArrayList<>(permissionStatus.entrySet());

    // Sorting by permission name makes the summary independent of HashMap order; for example, b
    // granted and a denied gives "a=false,b=true".
    sortedPermissionStatus.sort(Map.Entry.comparingByKey());
    String permissionStatusString = sortedPermissionStatus.stream().map(e -> String
        .format("%s=%s", e.getKey(), e.getValue())).collect(Collectors.joining(","));

    jsonTestReportWriter.putLog(String.format("%s_permissions", appName), permissionStatusString);
  }
}
