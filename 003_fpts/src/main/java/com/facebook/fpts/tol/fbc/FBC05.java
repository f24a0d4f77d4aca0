package com.facebook.fpts.tol.fbc;

import com.facebook.fpts.adb.AdbConnection;
import com.facebook.fpts.common.report.JsonTestReportWriter;
import com.facebook.fpts.config.ConsumerApp;
import com.facebook.fpts.config.ConsumerAppConfigManager;
import com.facebook.fpts.config.PreloadIconPlacement;
import com.facebook.fpts.locale.LocaleConfig;
import com.facebook.fpts.tol.TestObject;
import com.facebook.fpts.util.FPTSUtils;
import com.facebook.fpts.xplat.FPTSAppInfo;
import com.facebook.fpts.xplat.FPTSHelperResult;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

/**
 * Consumer app icons are placed on the home screen, the page to its right or in the app tray as
 * the consumer app list says.
 */
class FBC05 implements TestObject {
  private static final String NAME = "FBC_5";
  private static final String CORRECT_ICON_PLACEMENT = "consumer_apps_with_correct_icon_placement";
  private static final String WRONG_ICON_PLACEMENT = "consumer_apps_with_wrong_icon_placement";
  private static final String ICON_PLACEMENT_ERROR = "consumer_apps_icon_placement_error";
  /**
   * Matches bounds such as "[0,100][200,300]": left, top, then right, bottom.
   */
  private static final Pattern BOUNDS_PATTERN =
      Pattern.compile("^\\[(\\d+),(\\d+)\\]\\[(\\d+),(\\d+)\\]$");
  // PARTNERS_DISCRETION is correct wherever the icon is, and NONE asks for no icon check.
  private static final Set<PreloadIconPlacement> CHECKED_PLACEMENTS = EnumSet.of(
      PreloadIconPlacement.HOME_SCREEN,
      PreloadIconPlacement.HOME_SCREEN_PLUS_1,
      PreloadIconPlacement.APP_TRAY);

  private final AdbConnection adbConnection;
  private final FPTSHelperResult fptsHelperResult;
  private final LocaleConfig localeConfig;
  private final List<ConsumerApp> consumerAppsList;

  FBC05(
      AdbConnection adbConnection,
      FPTSHelperResult fptsHelperResult,
      LocaleConfig localeConfig,
      List<ConsumerApp> consumerAppsList) {
    this.adbConnection = adbConnection;
    this.fptsHelperResult = fptsHelperResult;
    this.localeConfig = localeConfig;
    this.consumerAppsList = consumerAppsList;
  }

  @Override
  public void execute(JsonTestReportWriter jsonTestReportWriter) {
    // Only installed apps with a placement to check are looked for.
    List<ConsumerApp> appsToCheck = consumerAppsList.stream()
        .filter(app -> CHECKED_PLACEMENTS.contains(app.iconPlacement))
        .filter(app -> {
          FPTSAppInfo appInfo = fptsHelperResult.getAppInfos().get(app.packageName);
          return appInfo != null && appInfo.isInstalled();
        })
        .collect(Collectors.toList());
    List<String> correctPlacement = new ArrayList<>();
    List<String> wrongPlacement = new ArrayList<>();
    List<String> placementError = new ArrayList<>();

    // With nothing to check the device is left untouched and FBC_5 is "na".
    if (!appsToCheck.isEmpty()) {
      // Reads the home screen and the page to its right, then ends on the home screen.
      adbConnection.showHomeScreen();
      List<String> homeScreenLabels = readPageLabels();
      // Each read takes whatever page is showing, so the swipe must come between the two reads.
      adbConnection.swipeRight();
      List<String> nextPageLabels = readPageLabels();
      adbConnection.showHomeScreen();

      for (ConsumerApp app : appsToCheck) {
        // The label looked for on screen comes from the config manager and may differ from
        // appName.
        String label = ConsumerAppConfigManager.getInstance().getPlacementAppName(app.appName);
        Boolean placedCorrectly =
            isPlacedCorrectly(app.iconPlacement, label, homeScreenLabels, nextPageLabels);
        // A page that could not be read counts as an error, not as a wrong placement.
        if (placedCorrectly == null) {
          placementError.add(app.appName);
        } else if (placedCorrectly) {
          correctPlacement.add(app.appName);
        } else {
          wrongPlacement.add(app.appName);
        }
      }
    }

    jsonTestReportWriter.putLog(CORRECT_ICON_PLACEMENT, String.join(",", correctPlacement));
    jsonTestReportWriter.putLog(WRONG_ICON_PLACEMENT, String.join(",", wrongPlacement));
    jsonTestReportWriter.putLog(ICON_PLACEMENT_ERROR, String.join(",", placementError));
    // The three lists are logged even when empty, as ""; FBC_5 is "true" only with no wrong
    // placement and no error.
    jsonTestReportWriter.putLog(NAME, appsToCheck.isEmpty()
        ? "na"
        : String.valueOf(wrongPlacement.isEmpty() && placementError.isEmpty()));
  }

  /**
   * Returns whether the icon is where its placement says, or null when a page that the placement
   * needs could not be read. An APP_TRAY icon must be on neither page.
   */
  private static Boolean isPlacedCorrectly(PreloadIconPlacement placement, String label,
      List<String> homeScreenLabels, List<String> nextPageLabels) {
    switch (placement) {
      case HOME_SCREEN:
        return homeScreenLabels == null ? null : containsLabel(homeScreenLabels, label);
      case HOME_SCREEN_PLUS_1:
        return nextPageLabels == null ? null : containsLabel(nextPageLabels, label);
      // Only APP_TRAY gets here, since the other placements were filtered out before.
      default:
        return homeScreenLabels == null || nextPageLabels == null
            ? null
            : !containsLabel(homeScreenLabels, label) && !containsLabel(nextPageLabels, label);
    }
  }

  /**
   * Returns the texts on the current page, those inside its folders included, or null when a
   * layout could not be read. A folder is opened with a tap on the centre of its bounds and
   * closed again with back.
   */
  private List<String> readPageLabels() {
    String layout = adbConnection.getActivityLayout();
    // No layout gives null, so the caller reports an error instead of a wrong placement.
    if (Strings.isNullOrEmpty(layout)) {
      return null;
    }
    List<String> labels = new ArrayList<>();
    for (Element node : FPTSUtils.getLayoutNodes(layout)) {
      String text = node.getAttribute("text");
      // A folder's own name is listed too, besides the labels inside it.
      labels.add(text);
      Matcher bounds = BOUNDS_PATTERN.matcher(node.getAttribute("bounds"));
      // A folder whose bounds do not match the pattern is not opened, so its icons are not listed.
      if (containsLabel(localeConfig.iconPlacementFolders, text) && bounds.matches()) {
        // Taps the centre; bounds "[0,100][200,300]" give (100, 200), halves rounded down.
        adbConnection.tap(
            (Integer.parseInt(bounds.group(1)) + Integer.parseInt(bounds.group(3))) / 2,
            (Integer.parseInt(bounds.group(2)) + Integer.parseInt(bounds.group(4))) / 2);
        String folderLayout = adbConnection.getActivityLayout();
        // Back comes before the check, so the folder is closed even when its layout is missing.
        adbConnection.back();
        if (Strings.isNullOrEmpty(folderLayout)) {
          return null;
        }
        // Folders inside a folder are not opened.
        for (Element folderNode : FPTSUtils.getLayoutNodes(folderLayout)) {
          labels.add(folderNode.getAttribute("text"));
        }
      }
    }
    return labels;
  }

  /**
   * Labels are compared without case, as the settings buttons are.
   */
  private static boolean containsLabel(List<String> labels, String label) {
    return labels.stream().anyMatch(label::equalsIgnoreCase);
  }
}
