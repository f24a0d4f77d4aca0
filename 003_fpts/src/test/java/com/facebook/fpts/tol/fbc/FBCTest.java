/*
 * Runs the FBC checks against a described home screen layout and reads their results back from the
 * JSON report log. Each test registers consumer apps with an icon placement. runFbc marks every
 * app but fblite as installed, runs FBC with a report kept in a temporary folder, and returns the
 * log of the first report entry. The assertions check which apps land in the correct, wrong and
 * error lists, and whether the FBC_5 verdict is true, false or na.
 */
package com.facebook.fpts.tol.fbc;

import static org.junit.Assert.assertEquals;

import com.facebook.fpts.StandInDevices;
import com.facebook.fpts.adb.AdbConnection;
import com.facebook.fpts.common.config.Config;
import com.facebook.fpts.common.report.JsonReportImpl;
import com.facebook.fpts.config.ConsumerApp;
import com.facebook.fpts.config.PreloadIconPlacement;
import com.facebook.fpts.locale.LocaleConfig;
import com.facebook.fpts.locale.LocaleManager;
import com.facebook.fpts.report.Report;
import com.facebook.fpts.report.ReportImpl;
import com.facebook.fpts.util.FPTSUtils;
import com.facebook.fpts.xplat.FPTSAppInfo;
import com.facebook.fpts.xplat.FPTSHelperResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The icon placement rule, through FBC as FPTS builds it, on a stand-in device whose home screen
 * holds Facebook and WhatsApp and whose next page holds Instagram in the Social folder.
 */
public class FBCTest {
  /**
   * consumerApp looks up each app's package name here, so an app name missing from this map makes
   * getAsString fail on the null lookup.
   */
  private static final String PACKAGES = "{\"facebook\": \"com.facebook.katana\", "
      + "\"fblite\": \"com.facebook.lite\", \"instagram\": \"com.instagram.android\", "
      + "\"whatsapp\": \"com.whatsapp\", \"messenger\": \"com.facebook.orca\", "
      + "\"messenger_lite\": \"com.facebook.mlite\"}";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * JUnit creates a fresh test instance for each test, so this list starts empty every time.
   */
  private final List<ConsumerApp> apps = new ArrayList<>();

  @Before
  public void describeDevice() throws Exception {
    JsonObject devices = StandInDevices.example();
    // FPTS0002 is removed so that only FPTS0001, the serial runFbc connects to, is described with
    // this layout.
    devices.remove("FPTS0002");
    // home_pages is a list of pages. Each page lists icon labels, and a folder is given as an
    // object holding its own icons.
    devices.getAsJsonObject("FPTS0001").add("home_pages", JsonParser.parseString(
        "[[\"Phone\", \"Facebook\", \"WhatsApp\"], "
            + "[\"Camera\", {\"folder\": \"Social\", \"icons\": [\"Instagram\"]}]]"));
    StandInDevices.describe(devices);
  }

  private void consumerApp(String appName, PreloadIconPlacement placement) {
    ConsumerApp app = new ConsumerApp();
    app.appName = appName;
    app.iconPlacement = placement;
    app.setPackageName(JsonParser.parseString(PACKAGES).getAsJsonObject().get(appName).getAsString());
    apps.add(app);
  }

  /**
   * Runs FBC with every consumer app installed but fblite, and returns its log.
   */
  private Map<String, String> runFbc() throws Exception {
    Map<String, FPTSAppInfo> appInfos = new HashMap<>();
    for (ConsumerApp app : apps) {
      // The map is keyed by package name. Only fblite is marked as not installed, so FBC should
      // leave it out of every placement list.
      appInfos.put(app.packageName, new FPTSAppInfo.Builder()
          .packageName(app.packageName).isInstalled(!"fblite".equals(app.appName)).build());
    }
    AdbConnection adbConnection = new AdbConnection(folder.getRoot(), "FPTS0001", false);
    LocaleConfig localeConfig = new LocaleManager().getLocaleConfig("en");
    Report report = new ReportImpl(new JsonReportImpl(folder.newFolder()), null);
    new FBC(new Config(), adbConnection, new FPTSHelperResult.Builder().appInfos(appInfos).build(),
        new FPTSUtils(adbConnection, localeConfig), localeConfig, apps).execute(report);
    // Each run writes one report entry, and the checks FBC records are keys in its log.
    return report.getJsonReport().readAll().get(0).getLog();
  }

  @Test
  public void iconsWhereTheirPlacementSaysPass() throws Exception {
    consumerApp("facebook", PreloadIconPlacement.HOME_SCREEN);
    consumerApp("instagram", PreloadIconPlacement.HOME_SCREEN_PLUS_1);
    consumerApp("messenger", PreloadIconPlacement.APP_TRAY);
    consumerApp("whatsapp", PreloadIconPlacement.PARTNERS_DISCRETION);
    consumerApp("messenger_lite", PreloadIconPlacement.NONE);
    consumerApp("fblite", PreloadIconPlacement.HOME_SCREEN);

    Map<String, String> log = runFbc();

    // Facebook sits on the first page (HOME_SCREEN). Instagram is inside a folder on the second
    // page (HOME_SCREEN_PLUS_1). Messenger is on neither page (APP_TRAY). Whatsapp
    // (PARTNERS_DISCRETION), messenger_lite (NONE) and the uninstalled fblite appear in none of
    // the lists.
    assertEquals("facebook,instagram,messenger", log.get("consumer_apps_with_correct_icon_placement"));
    assertEquals("", log.get("consumer_apps_with_wrong_icon_placement"));
    assertEquals("", log.get("consumer_apps_icon_placement_error"));
    assertEquals("true", log.get("FBC_5"));
  }

  @Test
  public void iconsElsewhereFail() throws Exception {
    consumerApp("facebook", PreloadIconPlacement.HOME_SCREEN_PLUS_1);
    consumerApp("instagram", PreloadIconPlacement.HOME_SCREEN);
    consumerApp("whatsapp", PreloadIconPlacement.APP_TRAY);

    Map<String, String> log = runFbc();

    // Facebook on the first page fails HOME_SCREEN_PLUS_1, instagram on the second page fails
    // HOME_SCREEN, and whatsapp on the home screen fails APP_TRAY.
    assertEquals("facebook,instagram,whatsapp", log.get("consumer_apps_with_wrong_icon_placement"));
    assertEquals("false", log.get("FBC_5"));
  }

  @Test
  public void noAppToCheckGivesNa() throws Exception {
    consumerApp("fblite", PreloadIconPlacement.HOME_SCREEN);
    consumerApp("messenger", PreloadIconPlacement.PARTNERS_DISCRETION);

    // Only an uninstalled app and one left to the partner's discretion remain, so nothing is
    // checked and FBC_5 is na rather than true.
    assertEquals("na", runFbc().get("FBC_5"));
  }
}
