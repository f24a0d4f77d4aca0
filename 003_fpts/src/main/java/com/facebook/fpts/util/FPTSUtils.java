/*
 * Reads device state over an ADB connection and reports it as strings: power-save allowlist
 * membership and standby buckets for two fixed packages, and whether buttons on an app's settings
 * screen are enabled. The button checks open the app's settings page, dump the current activity's
 * layout, parse it into "node" elements and read the enabled flag of the first node whose text
 * matches a locale label. Each instance holds the ADB connection and locale config that these
 * checks share. The static helpers parse RAM sizes and read string property maps.
 */
package com.facebook.fpts.util;

import com.facebook.fpts.FPTS;
import com.facebook.fpts.adb.AdbConnection;
import com.facebook.fpts.config.ConsumerApp;
import com.facebook.fpts.locale.LocaleConfig;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.collections.ListUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FPTSUtils {
  public static final String STANDBY_BUCKET_EXEMPTED = "5";

  /**
   * RAM size in MB at or below which shouldPreloadFBLite returns true.
   */
  private static final int FBLITE_RAM_THRESHOLD = 2048;

  private final AdbConnection mAdbConnection;
  private final LocaleConfig mLocaleConfig;

  public enum PowerSaveMode { ALL, IDLE, NONE }

  public FPTSUtils(AdbConnection adbConnection,
                   LocaleConfig localeConfig) {
    this.mAdbConnection = adbConnection;
    this.mLocaleConfig = localeConfig;
  }

  /**
   * Light-idle membership is checked first: in both lists gives ALL, only in "system-excidle"
   * gives IDLE, and only in "system" gives NONE. Both keys must be in the map, or get returns null
   * and contains throws NullPointerException.
   */
  private static PowerSaveMode getAllowInPowerSaveMode(
      Map<String, ImmutableList<String>> allowlistInDump, String pkgName) {
    boolean isAllowInPowerSave =
        allowlistInDump.get("system").contains(pkgName);
    boolean isAllowInLightIdle =
        allowlistInDump.get("system-excidle")
            .contains(pkgName);

    if (isAllowInLightIdle) {
      return isAllowInPowerSave ? PowerSaveMode.ALL : PowerSaveMode.IDLE;
    } else {
      return PowerSaveMode.NONE;
    }
  }

  /**
   * Only the keys of enabled checks are filled, so with both flags false the map comes back empty.
   */
  public Map<String, String> verifyPowerSaveMode(boolean enablePowerOptimizationAllowlistCheck,
                                                 boolean enableAppStandbyAllowlistCheck,
                                                 int mServicesSDKVersion) {
    Map<String, String> result = new HashMap<>();
    Map<String, ImmutableList<String>> whitelistInDump = mAdbConnection.getDeviceIdleAllowlist();

    if (enablePowerOptimizationAllowlistCheck) {
      PowerSaveMode fbnsWhitelistMode =
          getAllowInPowerSaveMode(whitelistInDump, "com.facebook.services");
      // String.valueOf gives the enum constant's name, for example "IDLE".
      result.put("fbns_allow_in_power_save", String.valueOf(fbnsWhitelistMode));

      // Below FPTS.ANDROID_P the result has no "fbns_standby_bucket" key, while the second
      // package's bucket is queried at any version.
      if (mServicesSDKVersion >= FPTS.ANDROID_P) {
        String fbnsStandbyBucket = mAdbConnection.getStandbyBucket("com.facebook.services");
        result.put("fbns_standby_bucket", fbnsStandbyBucket);
      }
    }

    if (enableAppStandbyAllowlistCheck) {
      PowerSaveMode appManagerWhitelistMode =
          getAllowInPowerSaveMode(whitelistInDump, "com.facebook.appmanager");
      result.put("appmanager_allow_in_power_save", String.valueOf(appManagerWhitelistMode));

      String appManagerStandbyBucket =
          mAdbConnection.getStandbyBucket("com.facebook.appmanager");
      result.put("appmanager_standby_bucket", appManagerStandbyBucket);
    }

    return result;
  }

  /**
   * The enable and disable labels are merged, so whichever of them appears first among the layout
   * nodes decides the result.
   */
  public boolean verifyAppCanBeDisabled(String pkgName) throws LayoutDumpException {
    String appLabelLayout = getAppSettingLayout(pkgName);
    if (Strings.isNullOrEmpty(appLabelLayout)) {
      throw new LayoutDumpException(String.format("FBT-15: Error while getting layout dump for %s. Verify if you are on latest ADB version. " +
          "Alternatively check FPTS manual on environment setup.(https://partners.facebook.com/preloads/docs/fpts-manual/)",pkgName));
    }
    return isButtonEnabled(appLabelLayout, ListUtils.union(mLocaleConfig.enableLabels, mLocaleConfig.disableLabels));
  }

  public String[] verifyConsumerAppCanBeUninstalledOrDisabled(ConsumerApp app) throws LayoutDumpException {
    String appLabelLayout = getAppSettingLayout(app.packageName);
    if (Strings.isNullOrEmpty(appLabelLayout)) {
      throw new LayoutDumpException(String.format("Error while getting layout dump for %s. Verify if you are on latest ADB version.", app.packageName));
    }
    boolean uninstallBtnEnabled =
        isButtonEnabled(appLabelLayout, mLocaleConfig.uninstallLabels);
    boolean disableBtnEnabled =
        isButtonEnabled(appLabelLayout, mLocaleConfig.disableLabels);
    // After both buttons are read, the device is left with the screen kept on and the home screen
    // showing.
    mAdbConnection.keepScreenOn();
    mAdbConnection.showHomeScreen();
    // Order is uninstall then disable, each "true" or "false".
    return new String[] {String.valueOf(uninstallBtnEnabled), String.valueOf(disableBtnEnabled)};
  }

  /**
   * The settings page must be opened before the dump, since the dump reads whatever activity is
   * current.
   */
  private String getAppSettingLayout(String pkgName) {
    mAdbConnection.openAppSetting(pkgName);
    return mAdbConnection.getActivityLayout();
  }

  /**
   * Stops at the first node in document order whose text equals any label, ignoring case, and
   * returns its "enabled" attribute, so later matching nodes are never looked at. With no match,
   * or an unparsable layout, the result is false.
   */
  private static boolean isButtonEnabled(String layout, List<String> labelsList) {
    for (Element element : getLayoutNodes(layout)) {
      String nodeLabel = element.getAttribute("text");
      for (String label : labelsList) {
        if (nodeLabel.equalsIgnoreCase(label)) {
          String enabled = element.getAttribute("enabled");
          return "true".equalsIgnoreCase(enabled);
        }
      }
    }
    return false;
  }

  /**
   * Returns the "node" elements of a layout dump in document order; an unparsable layout gives an
   * empty list.
   */
  public static List<Element> getLayoutNodes(String layout) {
    List<Element> elements = new ArrayList<>();
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Layout dumps carry no DTD; refuse doctypes so no external entities get resolved
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document document = builder.parse(new InputSource(new StringReader(layout)));
      document.getDocumentElement().normalize();
      // getElementsByTagName searches all descendants, so nested nodes are included in document
      // order.
      NodeList nList = document.getElementsByTagName("node");
      for (int i = 0; i < nList.getLength(); i++) {
        Node node = nList.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          elements.add((Element) node);
        }
      }
    } catch (ParserConfigurationException | SAXException | IOException ignored) {
      // an unparsable layout has no nodes, so it holds no enabled button
    }
    return elements;
  }

  /**
   * For example "2048" gives true, "3072" gives false, and "2GB" or null makes parseInt throw,
   * which gives false.
   */
  public static boolean shouldPreloadFBLite(String ramSize) {
    try {
      int ramSizeMB = Integer.parseInt(ramSize);
      return ramSizeMB <= FBLITE_RAM_THRESHOLD;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * A missing key gives null from get, and equalsIgnoreCase(null) is false.
   */
  public static boolean isTrue(Map<String, String> props, String propName) {
    return "true".equalsIgnoreCase(props.get(propName));
  }

  public static boolean isFalse(Map<String, String> props, String propName) {
    return "false".equalsIgnoreCase(props.get(propName));
  }

  public static boolean isNA(Map<String, String> props, String propName) {
    return "na".equalsIgnoreCase(props.get(propName));
  }

  /**
   * Unlike isTrue, an absent key counts as true, but a key mapped to null is present and gives
   * false.
   */
  public static boolean isTrueOrAbsent(Map<String, String> props, String propName) {
    return !props.containsKey(propName) || "true".equalsIgnoreCase(props.get(propName));
  }
}
