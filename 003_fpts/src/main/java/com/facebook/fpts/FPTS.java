/*
 * Runs a preload conformance check over each Android device reachable through ADB and writes a
 * report per device. main parses the arguments, loads a Config, then for every device clones that
 * config, runs a helper app to collect a result map of string keys to string values, and adds UI,
 * power-save and privilege checks to the same map. doCorrectnessCheck turns the map into FBT_n and
 * FBC_n verdicts ("true", "false" or "na"), and the TestObjectList checks then write into the
 * report. The static check flags are shared state: main sets them for the current device before
 * doCorrectnessCheck reads them, so that order must hold.
 */
package com.facebook.fpts;

import com.facebook.fpts.adb.AdbConnection;
import com.facebook.fpts.common.CommonUtils;
import com.facebook.fpts.common.FPTSConstants;
import com.facebook.fpts.common.config.Config;
import com.facebook.fpts.common.config.ConfigManagerImpl;
import com.facebook.fpts.common.report.JsonReportImpl;
import com.facebook.fpts.config.ConsumerApp;
import com.facebook.fpts.config.ConsumerAppConfig;
import com.facebook.fpts.config.ConsumerAppConfigManager;
import com.facebook.fpts.config.PreloadOption;
import com.facebook.fpts.helper.Helper;
import com.facebook.fpts.helper.HelperImpl;
import com.facebook.fpts.helper.HelperInstaller;
import com.facebook.fpts.helper.HelperInstallerImpl;
import com.facebook.fpts.locale.LocaleConfig;
import com.facebook.fpts.locale.LocaleManager;
import com.facebook.fpts.permission.PermissionManager;
import com.facebook.fpts.permission.PermissionManagerImpl;
import com.facebook.fpts.report.Report;
import com.facebook.fpts.report.ReportConfig;
import com.facebook.fpts.report.ReportConfigImpl;
import com.facebook.fpts.report.ReportImpl;
import com.facebook.fpts.report.html.HtmlOutput;
import com.facebook.fpts.report.log.LogOutput;
import com.facebook.fpts.tol.TestObjectList;
import com.facebook.fpts.tol.fbc.FBC;
import com.facebook.fpts.tol.fbt.FBT;
import com.facebook.fpts.tol.mfa.MFA;
import com.facebook.fpts.util.FPTSUtils;
import com.facebook.fpts.util.LayoutDumpException;
import com.facebook.fpts.xplat.FPTSHelperResult;
import com.google.common.base.Splitter;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.apache.maven.artifact.versioning.ComparableVersion;

/**
 * Main class for the test
 */
public class FPTS {
    /**
     * Keys into the map from CommonUtils.parseArgs; usage prints them with a leading double dash.
     * For most flags only the presence of the key matters, but the values of "devices" and
     * "logfile" are read.
     */
    private static final String FPTS_ARG_HELP = "help";
    private static final String FPTS_ARG_LOG_FILE = "logfile";
    private static final String FPTS_ARG_SHOW_HTML = "show-html";
    private static final String FPTS_ARG_SKIP_BOOT_COUNT_CHECK = "skip-boot-count-check";
    private static final String FPTS_ARG_SKIP_INSTALLING_HELPER = "skip-installing-helper";
    private static final String FPTS_ARG_DEBUG = "debug";
    private static final String FPTS_RESTRICTED_MODE = "restricted-mode";
    private static final String FPTS_SKIP_ENTER_AT_START = "skip-precheck";
    private static final String FPTS_ARG_DEVICE_LIST = "devices";
    /**
     * Ninety days in milliseconds (7,776,000,000); isRecentVersion rejects a build time older than
     * now minus this value.
     */
    private static final long MAX_PRELOAD_APP_AGE = TimeUnit.DAYS.toMillis(90);

    // Android API levels
    public static final int ANDROID_N = 24;
    public static final int ANDROID_O = 26;
    public static final int ANDROID_P = 28;
    public static final int ANDROID_R = 30;

    /**
     * A boot count of 1 or 2 passes; 3 or more causes the device to be skipped unless
     * skip-boot-count-check is given.
     */
    private static final int MAX_BOOT_COUNT_ALLOWED = 2;
    public static final String PARTNER_ID_TYPE_CONFIG_FILE = "ConfigFile";

    /**
     * Set per device inside main's loop and read by doCorrectnessCheck. Each is overwritten for
     * every device that reaches the checks, so one device's values never reach another device's
     * verdicts.
     */
    private static boolean shouldCheckFbns;
    private static boolean checkFBNSPowerOptimizationAllowlisting;
    private static boolean shouldCheckAppStandbyAllowlist;
    private static boolean shouldCheckHiddenapiAllowlist;

    /**
     * Compared with ComparableVersion, so "1.0.39" is below this and only triggers a warning; the
     * run still continues.
     */
    private static final String MINIMUM_ADB_VERSION = "1.0.40";

    public static void main(String[] args) {
        System.out.println("Facebook Preload Test Suite " + FPTSConstants.FPTS_VERSION_STRING);
        System.out.println("Copyright 2004-present Facebook. All Rights Reserved." + System.lineSeparator());

        String adbVersion = AdbConnection.getAdbVersion(false);
        // A missing or empty version only prints a notice and does not stop the run.
        if (adbVersion != null && adbVersion.length() > 0) {
            System.out.println("ADB version is " + adbVersion + System.lineSeparator());
            ComparableVersion currentADBVersion = new ComparableVersion(adbVersion);
            ComparableVersion minADBVersion = new ComparableVersion(MINIMUM_ADB_VERSION);
            if (currentADBVersion.compareTo(minADBVersion) < 0) {
                System.err.println(String.format("FPTS might not work as expected. Minimum ADB version supported is %s. Please update your ADB", MINIMUM_ADB_VERSION) + System.lineSeparator());
            }
        } else { 
            System.out.println("Not able to detect ADB version...");
        }
        final File containingFolder;
        try {
            // The folder holding the running jar or classes; AdbConnection, the helper installer
            // and the report paths are all resolved against it.
            containingFolder = new File(FPTS.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        } catch (URISyntaxException e) {
            System.err.println("Could not get current path, quitting..." + System.lineSeparator());
            return;
        }

        Map<String, String> argMap = CommonUtils.parseArgs(args);

        final Config defaultConfig;
        final LocaleManager localeManager;
        try {
            // Loading the config and building the LocaleManager share one try, so a failure in
            // either ends the program before any device is touched.
            defaultConfig = getConfig(argMap);
            localeManager = new LocaleManager();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Configuration file error, quitting..." + System.lineSeparator());
            return;
        }
        String supportedLocales = localeManager.getSupportedLocalesText();

        // Help exits after printing, before any device work. getConfig keeps the block fields when
        // help is given, so usage can list the restricted-mode option.
        if (argMap.containsKey(FPTS_ARG_HELP)) {
            printPreSteps(supportedLocales);
            printUsage(defaultConfig);
            return;
        }

        // Block fields can be non-empty here only when restricted-mode was passed, because
        // getConfig clears them otherwise and help has already returned.
        if (defaultConfig.getBlockFields().size() > 0) {
            System.out.println("Running FPTS in restricted mode...");
        }

        final boolean debugMode = argMap.containsKey(FPTS_ARG_DEBUG);

        // Unless skip-precheck is given, the run blocks on standard input until the user presses
        // enter.
        if (!argMap.containsKey(FPTS_SKIP_ENTER_AT_START)) {
            printPreSteps(supportedLocales);
            System.out.println("If all above are met please press 'enter' key to continue..." + System.lineSeparator());
            waitForEnterKey();
        }

        final List<String> connectedDevices;

        if (argMap.containsKey(FPTS_ARG_DEVICE_LIST)) {

            String deviceList = argMap.get(FPTS_ARG_DEVICE_LIST);
            // Passing the devices option without a value ends the run rather than falling back to
            // auto-detection.
            if (deviceList != null && deviceList.length() != 0) {
                // Each serial is trimmed, so "A1, B2" yields A1 and B2.
                connectedDevices = Splitter.on(",").trimResults().splitToList(deviceList);
            } else {
                System.err.println("Device list cannot be empty, quitting..." + System.lineSeparator());
                return;
            }       
        } else {
            System.out.println("Checking connected devices..." + System.lineSeparator());
            connectedDevices = AdbConnection.listConnectedDevices(debugMode);
            if (connectedDevices.isEmpty()) {
                System.err.println("No device connected. Check if device is accessible via ADB. " +
                        "Alternatively check FPTS manual on environment setup." +
                        "(https://docs.example/preloads/fpts-manual/). " +
                        "quitting..." + System.lineSeparator());
                return;
            }
            System.out.println("Found connected devices:");
        }
        // Logging device list that we will test
        for (String connectedDevice: connectedDevices) {
            System.out.println(connectedDevice);
        }
        System.out.println();

        // Per-device failures use continue and move to the next device. A layout-dump error or a
        // failed report save uses return and ends the whole run.
        for (String currentDevice: connectedDevices) {
            System.out.println("Checking device " + currentDevice + "..." + System.lineSeparator());

            // Each device works on its own clone, so the FBNS adjustment below for one device's
            // API level does not carry over to the next device.
            Config config = defaultConfig.clone();

            AdbConnection adbConnection = new AdbConnection(containingFolder, currentDevice, debugMode);
            // The locale reported by the device selects the LocaleConfig used by FPTSUtils and
            // later by FBC.
            LocaleConfig localeConfig = localeManager.getLocaleConfig(adbConnection.getLocale());
            FPTSUtils fptsUtils = new FPTSUtils(adbConnection, localeConfig);
            String skippingDevice = ", skipping device " + currentDevice + "..." + System.lineSeparator();

            int bootCount = adbConnection.getBootCount();
            // A negative count means the boot count could not be read, and the device is skipped.
            if (bootCount < 0) {
                System.out.println("Failed to get device boot count" + skippingDevice);
                continue;
            }
            if (!argMap.containsKey(FPTS_ARG_SKIP_BOOT_COUNT_CHECK) && bootCount > MAX_BOOT_COUNT_ALLOWED) {
                System.out.println("The device was not just factory reset" + skippingDevice);
                continue;
            }

            // uninstall the Facebook system app packages before checking the device
            adbConnection.uninstallApp("com.facebook.system");
            adbConnection.uninstallApp("com.facebook.appmanager");
            adbConnection.uninstallApp("com.facebook.services");

            // list of all consumer apps 
            List<ConsumerApp> consumerAppsList = ConsumerAppConfigManager.getInstance().getListOfConsumerApps(adbConnection);

            // With skip-installing-helper, the installer is told not to install or uninstall the
            // helper apk.
            HelperInstaller installer = new HelperInstallerImpl(adbConnection, containingFolder, currentDevice,
                    argMap.containsKey(FPTS_ARG_SKIP_INSTALLING_HELPER));
            Helper helper = new HelperImpl(installer, config, adbConnection, consumerAppsList);
            Map<String, String> result = null;
            FPTSHelperResult fptsHelperResult = null;

            try {
                // setup must run before the results are read. tearDown in finally runs even when
                // setup or a getter throws, and the device is then skipped.
                helper.setup();
                result = helper.getResult();
                fptsHelperResult = helper.getFptsHelperResult();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Failed to call helper apk" + skippingDevice);
                continue;
            } finally {
                helper.tearDown();
            }

            // Decided only from the device_ram_size the helper reported.
            boolean shouldPreloadFBLite = FPTSUtils.shouldPreloadFBLite(result.get("device_ram_size"));

            // remove the consumerapp from the list based on if it is installed
            if (consumerAppsList != null) {
                if (FPTSUtils.isTrue(result, "fblite_installed")) {
                    consumerAppsList.removeIf(app -> app.packageName.equalsIgnoreCase("com.facebook.katana"));
                } else if (FPTSUtils.isTrue(result, "facebook_installed")) {
                    consumerAppsList.removeIf(app -> app.packageName.equalsIgnoreCase("com.facebook.lite"));
                } else if (shouldPreloadFBLite) {
                    consumerAppsList.removeIf(app -> app.packageName.equalsIgnoreCase("com.facebook.katana"));
                } else {
                    consumerAppsList.removeIf(app -> app.packageName.equalsIgnoreCase("com.facebook.lite"));
                }
            }

            // Stored in the result map so the boot count reaches the report alongside the helper's
            // keys.
            result.put("device_boot_count", String.valueOf(bootCount));
            int apiLevel = fptsHelperResult.getDeviceInfo().getApiLevel();
            // An API level of 0 is treated as a failed read, and the device is skipped.
            if (apiLevel == 0) {
                System.out.println("Failed to get device api level" + skippingDevice);
                continue;
            }
            // FBNS is needed only when the device is at API 24 or above and the config asks for
            // it. For example, API 23 with needs_fbns=true becomes false.
            config = config.setNeedsFBNS(apiLevel >= ANDROID_N && config.isNeedsFBNS());

            // After the line above this equals config.isNeedsFBNS(); the FBNS power-optimization
            // check follows the same flag.
            shouldCheckFbns = apiLevel >= ANDROID_N && config.isNeedsFBNS();
            checkFBNSPowerOptimizationAllowlisting = shouldCheckFbns;

            // App standby allowlist check only applies to Android P+ devices
            shouldCheckAppStandbyAllowlist = apiLevel >= ANDROID_P;

            // Hidden API allowlist check only applies to Android P+ devices
            shouldCheckHiddenapiAllowlist = apiLevel >= ANDROID_P;

            System.out.println("Checking if Facebook system apps can be disabled (updates will be uninstalled)..." + System.lineSeparator());
            System.out.println("Please keep screen unlocked and make sure system language is " + supportedLocales + "." + System.lineSeparator());

            // Each disable check runs only for a package the helper reported as installed. A
            // LayoutDumpException here ends the whole run, not only this device.
            try {
                if (FPTSUtils.isTrue(result, "installer_installed")) {
                    result.put("installer_can_be_disabled", String.valueOf(fptsUtils.verifyAppCanBeDisabled("com.facebook.system")));
                }
                if (FPTSUtils.isTrue(result, "appmanager_installed")) {
                    result.put("appmanager_can_be_disabled", String.valueOf(fptsUtils.verifyAppCanBeDisabled("com.facebook.appmanager")));
                }
                if (shouldCheckFbns && FPTSUtils.isTrue(result, "fbns_installed")) {
                    result.put("fbns_can_be_disabled", String.valueOf(fptsUtils.verifyAppCanBeDisabled("com.facebook.services")));
                }
            } catch (LayoutDumpException exception) {
                System.err.println(exception.getMessage());
                System.err.println("quitting...");
                return;
            }

            System.out.println("Checking if consumer apps can be uninstalled or disabled..." + System.lineSeparator());
            // Result keys are built as appName plus a suffix, for example "<appName>_installed";
            // doCorrectnessCheck reads the same key names.
            for (ConsumerApp app: consumerAppsList) {
                if (FPTSUtils.isTrue(result, app.appName + "_installed")) {
                    String[] canBeUninstalledOrDisabled;
                    try {
                        canBeUninstalledOrDisabled = fptsUtils.verifyConsumerAppCanBeUninstalledOrDisabled(app);
                    } catch (LayoutDumpException exception) {
                        System.err.println(exception.getMessage());
                        System.err.println("quitting...");
                        return;
                    }

                    // The returned array holds the uninstall answer at index 0 and the disable
                    // answer at index 1, both already strings.
                    String canBeUninstalled = canBeUninstalledOrDisabled[0];
                    String canBeDisabled = canBeUninstalledOrDisabled[1];

                    result.put(String.format("%s_can_be_disabled", app.appName), canBeDisabled);
                    result.put(String.format("%s_can_be_uninstalled", app.appName), canBeUninstalled);
                }
            }

            ConsumerAppConfig consumerAppConfig = ConsumerAppConfigManager.getInstance().getConsumerAppConfig();
            // device_region is written only when a consumer app config exists and reports itself
            // valid; the ADB property read is the one that config names.
            if (consumerAppConfig != null && consumerAppConfig.isValid()) {
                result.put("device_region", adbConnection.getProperty(consumerAppConfig.consumerAppConfigByCountry.propName));    
            }
            
            System.out.println("Checking power save mode..." + System.lineSeparator());

            // The power-save results are merged in with putAll, so any key already present is
            // replaced by the value from verifyPowerSaveMode.
            result.putAll(fptsUtils.verifyPowerSaveMode(checkFBNSPowerOptimizationAllowlisting, shouldCheckAppStandbyAllowlist, apiLevel));

            // From API 30 on, the privileged status read through ADB is written under these keys
            // and replaces any earlier value. The FBNS key is written only when FBNS is checked.
            if (apiLevel >= ANDROID_R) {
                result.put("installer_privilege_flag", String.valueOf(
                            adbConnection.isPrivilegedApp("com.facebook.system")));
                if (shouldCheckFbns) {
                    result.put("fbns_privilege_flag", String.valueOf(
                                adbConnection.isPrivilegedApp("com.facebook.services")));
                    }
            }

            // Group checks
            doCorrectnessCheck(result, apiLevel, shouldPreloadFBLite, consumerAppsList, config);

            // The report is created after the checks because its config takes device_model and
            // device_manufacturer from the result map. The test object lists run after addAll and
            // write into the same report.
            Report report = createReport(argMap, result, containingFolder, config);
            report.addAll(result);
            for (TestObjectList testObjectList: createTestObject(adbConnection, consumerAppsList, config, fptsHelperResult, fptsUtils, localeConfig)) {
                testObjectList.execute(report);
            }

            System.out.println("Saving logs..." + System.lineSeparator());
            // A failed save ends the run, so later devices are not tested.
            if (report.generate()) {
                System.out.println("Successfully saved logs for " + currentDevice + System.lineSeparator());
            } else {
                System.err.println("Failed to save logs for " + currentDevice + System.lineSeparator());
                return;
            }
        }
        System.out.println("Facebook Preload Test Suite finished execution.");
    }

    /**
     * Loads the config from ConfigManagerImpl, then applies command-line overrides. Each setter's
     * return value is assigned back, so the returned config is the one used. needs_fbns is read
     * with Boolean.parseBoolean, so any value other than "true" (ignoring case) gives false.
     */
    private static Config getConfig(Map<String, String> argMap) throws IOException, SecurityException {
        Config config = new ConfigManagerImpl().load();
        // Block fields only apply when restricted mode is asked for, and help keeps them to list
        // that option; otherwise they are cleared and no fields are blocked.
        if (!argMap.containsKey(FPTS_RESTRICTED_MODE) && !argMap.containsKey(FPTS_ARG_HELP)) {
            config = config.setBlockFields(Collections.emptyList());
        }
        if (argMap.containsKey("partner_id")) {
            config = config.setPartnerId(argMap.get("partner_id"));
        }
        if (argMap.containsKey("needs_fbns")) {
            config = config.setNeedsFBNS(Boolean.parseBoolean(argMap.get("needs_fbns")));
        }
        if (argMap.containsKey("fbns_extra_permission")) {
            config = config.setFbnsExtraPermission(argMap.get("fbns_extra_permission"));
        }
        return config;
    }

    /**
     * Shared by help and the normal start, and shows the locales that LocaleManager supports.
     */
    private static void printPreSteps(String supportedLocales) {
        System.out.println("Please ensure the following steps before testing:");
        System.out.println("  1. Do factory reset for the device");
        System.out.println("  2. Set system language to " + supportedLocales);
        System.out.println("  3. Enable USB debugging");
        System.out.println("  4. Enable USB debugging in security settings" + System.lineSeparator());
    }

    /**
     * The restricted-mode option is listed only when the loaded config has block fields.
     */
    private static void printUsage(Config config) {
        System.out.println("Usage:" + System.lineSeparator());
        System.out.println("java -jar fpts.jar [options]");
        System.out.println("  options:");
        System.out.println("    --" + FPTS_ARG_SHOW_HTML);
        System.out.println("      open the HTML report after the testing is finished");
        System.out.println("    --partner_id=xxx");
        System.out.println("      specify the partner id should be preloaded (override the default configuration)");
        System.out.println("    --needs_fbns=true|false");
        System.out.println("    --fbns_extra_permission=actual_permission");
        System.out.println("      specify if FBNS should be preloaded (override the default configuration)");
        System.out.println("    --" + FPTS_ARG_LOG_FILE + "=/path/to/logfile");
        System.out.println("      specify the output log file path");
        System.out.println("    --" + FPTS_ARG_SKIP_INSTALLING_HELPER);
        System.out.println("      skip the installation/uninstallation of fptshelper.apk");
        System.out.println("    --" + FPTS_ARG_DEBUG);
        System.out.println("      run FPTS in debug mode, adding extra output to the console");
        System.out.println("    --" + FPTS_SKIP_ENTER_AT_START);
        System.out.println("      Skips FPTS precondition check.");
        System.out.println("    --" + FPTS_ARG_DEVICE_LIST + "=SERIAL_NUM1,SERIAL_NUM_2,...");
        System.out.println("      runs FPTS on specified devices.");
        if (config.getBlockFields().size() > 0) {
            System.out.println("    --" + FPTS_RESTRICTED_MODE);
            System.out.println("      run FPTS in restricted mode. Use this for in development/unreleased devices.");
        }
        System.out.println("    --" + FPTS_ARG_HELP);
        System.out.println("      show this usage");
    }

    /**
     * Builds a report that writes JSON, log and HTML outputs from one ReportConfig. The log output
     * receives the block fields, and the HTML output opens the report only with show-html.
     */
    private static Report createReport(Map<String, String> argMap, Map<String, String> result, File containingFolder, Config config) {

        ReportConfig reportConfig = new ReportConfigImpl(new Date(), containingFolder,
                result.get("device_model"), result.get("device_manufacturer"), argMap.get(FPTS_ARG_LOG_FILE));
        return new ReportImpl(new JsonReportImpl(reportConfig.getJsonPath()), reportConfig,
                new LogOutput(reportConfig, config.getBlockFields()),
                new HtmlOutput(config, reportConfig, argMap.containsKey(FPTS_ARG_SHOW_HTML)));
    }

    /**
     * The three lists run in array order, FBT, FBC, then MFA; FBT and MFA share one
     * PermissionManager built for the device's API level.
     */
    private static TestObjectList[] createTestObject(AdbConnection adbConnection, List<ConsumerApp> consumerAppsList, Config config, FPTSHelperResult fptsHelperResult, FPTSUtils fptsUtils, LocaleConfig localeConfig) {
        final PermissionManager permissionManager = new PermissionManagerImpl(fptsHelperResult.getDeviceInfo().getApiLevel());
        return new TestObjectList[] {
            new FBT(config, fptsHelperResult, permissionManager),
            new FBC(config, adbConnection, fptsHelperResult, fptsUtils, localeConfig, consumerAppsList),
            new MFA(config, fptsHelperResult, permissionManager)
        };
    }

    /**
     * Writes each verdict into result as "true", "false" or "na". "na" marks a check that does not
     * apply to this device's API level or FBNS need. Some keys read here, such as the privilege
     * and can_be_disabled keys, are written in main just before this call.
     */
    private static void doCorrectnessCheck(Map<String, String> result, int apiLevel,
            boolean shouldPreloadFBLite, List<ConsumerApp> consumerAppsList, Config config) {
        // FBT-1
        result.put("FBT_1", String.valueOf(
                FPTSUtils.isTrue(result, "installer_installed") &&
                FPTSUtils.isTrue(result, "installer_enabled")));
        // FBT-2
        result.put("FBT_2", String.valueOf(
                FPTSUtils.isTrue(result, "installer_system_flag") &&
                FPTSUtils.isTrue(result, "installer_privilege_flag")));
        // FBT-4
        if (shouldCheckHiddenapiAllowlist) {
            // Below API 28 the hidden API allowlist does not apply, so FBT_4 is "na".
            result.put("FBT_4", String.valueOf(
                        FPTSUtils.isTrue(result, "installer_allowlisted_for_hidden_api")));
        } else {
            result.put("FBT_4", "na");
        }

        // FBT-5
        result.put("FBT_5", String.valueOf(
                FPTSUtils.isTrue(result, "appmanager_installed") &&
                FPTSUtils.isTrue(result, "appmanager_enabled")));
        // FBT-6
        result.put("FBT_6", String.valueOf(
                FPTSUtils.isTrue(result, "appmanager_system_flag") &&
                !FPTSUtils.isTrue(result, "appmanager_privilege_flag")));

        // FBT-7
        if (shouldCheckAppStandbyAllowlist) {
            // Needs two things: an allow_in_power_save value equal to the string form of
            // PowerSaveMode.IDLE, and an exempted standby bucket.
            result.put("FBT_7", String.valueOf(
                        String.valueOf(FPTSUtils.PowerSaveMode.IDLE).equals(
                            result.get("appmanager_allow_in_power_save")) &&
                        FPTSUtils.STANDBY_BUCKET_EXEMPTED.equals(
                            result.get("appmanager_standby_bucket"))));
        } else {
            result.put("FBT_7", "na");
        }

        if (shouldCheckHiddenapiAllowlist) {
            result.put("FBT_8", String.valueOf(
                        FPTSUtils.isTrue(result, "appmanager_allowlisted_for_hidden_api")));
        } else {
            result.put("FBT_8", "na");
        }

        // Check FBT-9, FBT-10 only if NEEDS_FBNS
        if (shouldCheckFbns) {
            // Three outcomes. When FBNS is needed it must be installed and enabled. When it is not
            // needed but is installed, FBT_9 is "false". When it is neither needed nor installed,
            // FBT_9 is "na".
            result.put("FBT_9", String.valueOf(
                    FPTSUtils.isTrue(result, "fbns_installed") &&
                    FPTSUtils.isTrue(result, "fbns_enabled")));
        } else if (FPTSUtils.isTrue(result, "fbns_installed")) {
            result.put("FBT_9", String.valueOf(false));
        } else {
            result.put("FBT_9", "na");
        }

        if (shouldCheckFbns) {
            result.put("FBT_10", String.valueOf(
                        FPTSUtils.isTrue(result, "fbns_system_flag") &&
                        FPTSUtils.isTrue(result, "fbns_privilege_flag")));
        } else {
            result.put("FBT_10", "na");
        }

        // FBT-11
        if (checkFBNSPowerOptimizationAllowlisting) {
            // Power-save allowlisting for FBNS must equal the string form of PowerSaveMode.ALL. On
            // API 28 and above the standby bucket must also be exempted, and FBNS_STANDBY_CHECKED
            // records whether that extra condition applied.
            boolean fbnsPowerOptimizationResult =
                String.valueOf(FPTSUtils.PowerSaveMode.ALL).equals(
                        result.get("fbns_allow_in_power_save"));

            if (apiLevel >= ANDROID_P) {
                fbnsPowerOptimizationResult = fbnsPowerOptimizationResult && FPTSUtils.STANDBY_BUCKET_EXEMPTED.equals(
                        result.get("fbns_standby_bucket"));
                result.put("FBNS_STANDBY_CHECKED", String.valueOf(true));
            } else {
                result.put("FBNS_STANDBY_CHECKED", "na");
            }
            // only put FBT-11 for FBN needed
            result.put("FBT_11", String.valueOf(fbnsPowerOptimizationResult));
        } else {
            result.put("FBT_11", "na");
            result.put("FBNS_STANDBY_CHECKED", "na");
        }

        if (shouldCheckFbns) {
            result.put("FBT_12", String.valueOf(
                        FPTSUtils.isTrue(result, "fbns_permission_CHANGE_DEVICE_IDLE_TEMP_WHITELIST")));
        } else {
            result.put("FBT_12", "na");
        }

        // Applies only when FBNS is needed and the device is API 28 or above.
        if (shouldCheckFbns && shouldCheckHiddenapiAllowlist) {
            result.put("FBT_13", String.valueOf(
                        FPTSUtils.isTrue(result, "fbns_allowlisted_for_hidden_api")));
        } else {
            result.put("FBT_13", "na");
        }

        // FBT-15
        // FBT_15 needs the installer and app manager to be disableable, and FBNS as well only when
        // FBNS is checked.
        boolean fbt15 = FPTSUtils.isTrue(result, "installer_can_be_disabled") &&
            FPTSUtils.isTrue(result, "appmanager_can_be_disabled");
        // For example, with FBNS not needed, installer and app manager both disableable gives
        // "true" whatever fbns_can_be_disabled holds.
        if (shouldCheckFbns) {
            fbt15 = fbt15 &&
                FPTSUtils.isTrue(result, "fbns_can_be_disabled");
        }
        result.put("FBT_15", String.valueOf(fbt15));

        // FBT-16
        boolean fbt16 = FPTSUtils.isTrue(result, "installer_installed") &&
            FPTSUtils.isTrue(result, "appmanager_installed");
        if (shouldCheckFbns) {
            fbt16 = fbt16 && FPTSUtils.isTrue(result, "fbns_installed");
        }
        fbt16 = fbt16 && (FPTSUtils.isTrue(result, "facebook_installed") ||
            FPTSUtils.isTrue(result, "fblite_installed"));
        result.put("FBT_16", String.valueOf(fbt16));

        // FBT-17
        boolean isPartnerIdPreloadedCorrectly = config.getPartnerId().equals(result.get("partner_id_value"));
        if (result.containsKey("appmanager_config_file_world_readable")) {
            isPartnerIdPreloadedCorrectly = isPartnerIdPreloadedCorrectly && FPTSUtils.isTrue(result, "appmanager_config_file_world_readable");
        } else if (PARTNER_ID_TYPE_CONFIG_FILE.equalsIgnoreCase(result.get("partner_id_type"))) {
            result.put("appmanager_config_file_world_readable", "false");
        } else {
            result.put("appmanager_config_file_world_readable", "na");
        }
        result.put("FBT_17", String.valueOf(isPartnerIdPreloadedCorrectly));

        // FBC-1
        if (shouldPreloadFBLite) {
            result.put("FBC_1", String.valueOf(
                    FPTSUtils.isTrue(result, "fblite_installed")));
        } else {
            result.put("FBC_1", String.valueOf(
                    FPTSUtils.isTrue(result, "facebook_installed")));
        }

        // FBC-2
        if (!FPTSUtils.isTrue(result, "installer_installed") &&
            !FPTSUtils.isTrue(result, "appmanager_installed") &&
            !FPTSUtils.isTrue(result, "fbns_installed")) {
            result.put("FBC_2", "na");
        } else {
            result.put("FBC_2", String.valueOf(
                    (!FPTSUtils.isTrue(result, "installer_installed") ||
                     isRecentVersion(result.get("installer_build_time"))) &&
                    (!FPTSUtils.isTrue(result, "appmanager_installed") ||
                     isRecentVersion(result.get("appmanager_build_time"))) &&
                    (!shouldCheckFbns ||
                     !FPTSUtils.isTrue(result, "fbns_installed") ||
                     isRecentVersion(result.get("fbns_build_time")))));
        }

        // default for FBC-3,4 , FBT-14
        boolean fbt14Result = true;
        boolean fbc4Result = true;
        boolean fbc3Result = true;
        StringBuilder consumerAppNotInstalled = new StringBuilder();
        StringBuilder consumerAppInstalled = new StringBuilder();
        StringBuilder consumerAppsNotUninstallableAndDisableable = new StringBuilder();
        StringBuilder consumerAppsUninstallableOrDisableable = new StringBuilder();
        StringBuilder consumerAppVersions = new StringBuilder();

        // Each app falls into one of three cases: installed, missing while it must be preloaded,
        // or skipped. Both non-skipped cases are then classified by uninstall and disable ability
        // and folded into the three verdicts.
        if (consumerAppsList != null && consumerAppsList.size() > 0) {
            for (ConsumerApp app: consumerAppsList) {
                boolean isInstalled = FPTSUtils.isTrue(result, app.appName + "_installed");
                boolean canBeUninstalled = FPTSUtils.isTrue(result, app.appName + "_can_be_uninstalled");
                boolean canBeDisabled = FPTSUtils.isTrue(result, app.appName + "_can_be_disabled");
                if (isInstalled) {
                    consumerAppInstalled.append(app.appName + ",");
                    consumerAppVersions.append(String.format("%s version: %s, ", app.appName, result.get(
                                    app.appName + "_version_name")));
                } else if (app.preloadOption != PreloadOption.NO_PRELOAD && app.preloadOption != PreloadOption.OPTIONAL) {
                    consumerAppNotInstalled.append(app.appName + ",");
                } else {
                    // A missing app that need not be preloaded leaves every list and verdict
                    // untouched.
                    continue;
                }

                // Apps that can be neither uninstalled nor disabled are listed by name. Otherwise
                // an app is tagged "Disableable only" when it cannot be uninstalled, and
                // "Uninstallable" when it can, whether or not it can also be disabled.
                if (!canBeUninstalled && !canBeDisabled) {
                    consumerAppsNotUninstallableAndDisableable.append(app.appName + ",");
                } else if (!canBeUninstalled) {
                    consumerAppsUninstallableOrDisableable.append(String.format("%s: Disableable only,", app.appName));
                } else {
                    consumerAppsUninstallableOrDisableable.append(String.format("%s: Uninstallable,", app.appName));
                }

                // check each app and add to result
                fbc3Result = fbc3Result && isRecentVersion(result.get(String.format("%s_build_time", app.appName)));
                fbc4Result = fbc4Result && (canBeUninstalled || canBeDisabled);
                fbt14Result = fbt14Result && isInstalled;
            }
            result.put("FBC_4", String.valueOf(fbc4Result));
            result.put("FBT_14", String.valueOf(fbt14Result));
            result.put("FBC_3", String.valueOf(fbc3Result));
            // Removes the trailing separator, so "a,b," becomes "a,b" and "x version: 1, " loses
            // its final ", ".
            result.put("consumer_app_version_info", consumerAppVersions.toString().replaceAll(", $", ""));
            result.put("consumer_apps_not_installed", consumerAppNotInstalled.toString().replaceAll(",$", ""));
            result.put("consumer_apps_installed", consumerAppInstalled.toString().replaceAll(",$", ""));
            result.put("consumer_apps_not_uninstallable_and_disableable",
                consumerAppsNotUninstallableAndDisableable.toString().replaceAll(",$", ""));
            result.put("consumer_apps_uninstallable_or_disableable",
                consumerAppsUninstallableOrDisableable.toString().replaceAll(",$", ""));
        } else {
            // With no consumer apps, FBC_3 and FBC_4 are "na" but FBT_14 is "false".
            result.put("FBC_3", "na");
            result.put("FBC_4", "na");
            result.put("FBT_14", String.valueOf(false));
        }
    }

    /**
     * Takes a build time in epoch milliseconds. For example, a build 91 days old is below now
     * minus 90 days and returns false. Null or non-numeric text makes Long.parseLong throw
     * NumberFormatException, which is caught and reported as false.
     */
    private static boolean isRecentVersion(String buildTime) {
        try {
            long appBuildTime = Long.parseLong(buildTime);
            return appBuildTime >= System.currentTimeMillis() - MAX_PRELOAD_APP_AGE;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static void waitForEnterKey() {
        // The Scanner is left unclosed, since closing it would also close System.in.
        Scanner scanner = new Scanner(System.in);
        scanner.nextLine();
    }
}
