/*
 * Wraps the adb command-line tool to query and drive one Android device chosen by serial number.
 * Instance methods build adb arguments and pass them to runAdbCommand, which prefixes "adb -s
 * <serial>". That hands them to runSystemCommand, which runs them through ExecAdbCommand and
 * returns the output lines, and each caller parses those lines into a boolean, number, string or
 * map. The static listConnectedDevices and getAdbVersion call runSystemCommand directly without a
 * serial. The debug flag only adds console tracing, and containingFolder is used only by
 * getActivityLayout as the local destination for pulled UI dumps.
 */
package com.facebook.fpts.adb;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Custom class to manage the communication between the computer and the phone. */
public class AdbConnection {
  /**
   * Passed to adb -s so that every instance command targets this one device.
   */
  private final String mSerialNumber;
  private final boolean mDebugMode;
  /**
   * Local folder that receives pulled uiautomator dump files in getActivityLayout.
   */
  private final File containingFolder;

  /**
   * Allowlist type keys: each is matched against the first comma-separated field of dumpsys
   * deviceidle whitelist output and also used as a key of the map getDeviceIdleAllowlist returns.
   */
  public static final String SYSTEM = "system";
  public static final String SYSTEM_EXCIDLE = "system-excidle";
  /**
   * listConnectedDevices requires this header on the first output line before it reads any device
   * rows.
   */
  public static final String ADB_DEVICE_COMMAND_OUTPUT_FIRST_LINE =
      "List of devices attached";

  /**
   * Matches wm size output ending in a space and WIDTHxHEIGHT, e.g. "Physical size: 1080x2340"
   * gives groups 1080 and 2340.
   */
  private static final Pattern SCREEN_SIZE_PATTERN =
      Pattern.compile("^.* (\\d+)x(\\d+)$");
  /**
   * Matches pm path lines that contain package: and end in .apk.
   */
  private static final Pattern INSTALLED_APK_PATH =
      Pattern.compile("^.*package:.*\\.apk$");
  /**
   * Captures everything after versionName= up to the end of the line.
   */
  private static final Pattern VERSION_NAME_PATTERN =
      Pattern.compile("^.*versionName=(.*)$");

  /**
   * Returns the serials of attached devices; if the header line is missing or the output is empty,
   * the result is an empty list.
   */
  public static List<String> listConnectedDevices(boolean debugMode) {
    ImmutableList<String> output = runSystemCommand(debugMode,"adb", "devices");
    List<String> result = new ArrayList<>();
    if (output.size() >= 1
        && output.get(0).startsWith(ADB_DEVICE_COMMAND_OUTPUT_FIRST_LINE)) {
      for (int i = 1; i < output.size(); i++) {
        // The serial is the text before the first tab, e.g. "emulator-5554\tdevice" gives
        // "emulator-5554". A blank trailing line splits to an empty string and is skipped by the
        // length check below.
        String device = output.get(i).split("\t")[0];
        if (device.length() > 0) {
          result.add(device);
        }
      }
    }
    return result;
  }

  /**
   * Returns the first dotted version number found at the end of any output line, or an empty
   * string when no line matches.
   */
  public static String getAdbVersion(boolean debugMode) {
    //adb version outputs data in the following format:
    //Android Debug Bridge version 1.0.41
    //Version 29.0.6-6198805
    //Installed as <android sdk>/platform-tools/adb
    List<String> output = runSystemCommand(debugMode,"adb", "version");
    if(output!=null && output.size()> 0) {
      for(String line : output) {
        Pattern pattern = Pattern.compile("\\d+(?:\\.\\d+)+$", Pattern.CASE_INSENSITIVE); //create a regular expression pattern
        Matcher matcher = pattern.matcher(line); //create a matcher for the pattern
        // if we find a match, stop and return it.
        if(matcher.find()) {
          // With the sample output above, the first line ends in 1.0.41 and is returned. The
          // Version line would not match anyway, because it ends in a number with no dot.
          return matcher.group(0);
        }
      }

    }
    return "";
  }

  public AdbConnection(File containingFolder, String serialNumber, boolean debugMode) {
    this.containingFolder = containingFolder;
    mSerialNumber = serialNumber;
    mDebugMode = debugMode;
  }

  /**
   * Reads persist.sys.locale and keeps the language part before the first hyphen, e.g. "en-US"
   * gives "en". When the command returns no lines the result is "en".
   */
  public String getLocale() {
    final List<String> locales = runAdbCommand("shell", "getprop", "persist.sys.locale");
    String localeString = "en";
    if(locales!=null && locales.size()>0) {
      localeString = locales.get(0);
      if(localeString!=null){
        String [] splitString = localeString.split("-");
        if(splitString!=null && splitString.length>0){
          localeString = splitString[0];
        } else {
          localeString = "en";
        }
      } else {
        localeString = "en";
      }
    } else {
      localeString = "en";
    }

    return localeString;
  }

  /**
   * Returns -1 unless the output is exactly one line holding an integer, e.g. "98" gives 98 but a
   * non-numeric line gives -1.
   */
  public int getBootCount() {
    final List<String> output = runAdbCommand("shell", "settings", "get", "global", "boot_count");
//     Output of this should be something like
//     $ adb shell settings get global boot_count
//     98
    if (output.size() == 1) {
      try {
        return Integer.parseInt(output.get(0));
      } catch (NumberFormatException e) {
        return -1;
      }
    } else {
      return -1;
    }
  }


  /**
   * The -r flag replaces an existing installation. Success is judged only by some output line
   * containing "Success".
   */
  public boolean installApp(String apkPath) {
    final List<String> output = runAdbCommand("install", "-r", apkPath);

    for (String line : output) {
      if (line.contains("Success")) {
        return true;
      }
    }

    return false;
  }

  /**
   * Like installApp, the result depends only on whether some output line contains "Success".
   */
  public boolean uninstallApp(String packageName) {
    final List<String> output = runAdbCommand("uninstall", packageName);

    for (String line : output) {
      if (line.contains("Success")) {
        return true;
      }
    }

    return false;
  }

  public boolean isAppInstalled(String packageName) {
    final List<String> output = runAdbCommand("shell", "pm",  "path", packageName);


    // Installed if any output line is a path to an apk.
    return output.stream().anyMatch(
        p -> INSTALLED_APK_PATH.matcher(p).matches());
  }

  /**
   * The pipe and grep are passed as separate arguments but run in the device shell, so only
   * versionName lines come back. A matching line's text after versionName= is returned, or an
   * empty string if none matches.
   */
  public String getVersionName(String packageName) {
    final List<String> output = runAdbCommand("shell", "dumpsys", "package", packageName, "|",
        "grep", "\"versionName\"");

    return output.stream().map(VERSION_NAME_PATTERN::matcher)
        .filter(m -> m.matches() && m.groupCount() == 1)
        .map(m -> m.group(1))
        .findAny()
        .orElse("");
  }

  /**
   * Reports whether any privateFlags line from dumpsys package contains PRIVILEGED. Debug mode
   * echoes each line examined.
   */
  public boolean isPrivilegedApp(String packageName) {
    if (mDebugMode) {
      System.out.println("Checking whether " + packageName + "is privileged or not");
    }
    // Prepare the `adb shell` command string
      final List<String> result = runAdbCommand("shell", "dumpsys", "package",
          packageName, "|", "grep", "\"privateFlags\"");
      boolean privileged = false;
      for (String l : result) {
        if (mDebugMode) {
          System.out.println(l);
        }
        if (l.contains("PRIVILEGED")) {
          privileged = true;
          break;
        }
      }
      return privileged;
    }

  /**
   * Returns the first getprop output line, or null when the command produced no lines.
   * ConsumerAppConfigManager uses this to read the country-code property.
   */
  public String getProperty(String propertyName) {
    List<String> output = runAdbCommand("shell", "getprop", propertyName);
    if(output!=null && output.size()>0) {
      return output.get(0);
    }
    return null;
  }

  /**
   * Runs content call against a provider and parses a single "Result: Bundle..." reply line into a
   * map. Any other number of lines, or a line with another prefix, yields null.
   */
  public Map<String, String> callContentProvider(String uri, String method, String arg){
    //content call --uri content://com.facebook.pages.app.PreloadSystemConfigProvider/ --method PROCESS_PRELOADS_TRIGGER_PREPARTNER --arg '{"configFileVersion":162,"preloads":[{"app_name":"facebook","package":"com.facebook.katana","versionCode":309017700,"versionName":"269.0.0.41.117","filepath":"/vendor/data/consumer_apps/facebook/app.apk","sourcedir":"/vendor/data/consumer_apps/facebook","source":1,"icon_placement":3},{"app_name":"instagram","package":"com.instagram.android","versionCode":309097956,"versionName":"269.0.0.16.117","filepath":"/vendor/data/consumer_apps/instagram/app.apk","sourcedir":"/vendor/data/consumer_apps/instagram","source":1,"icon_placement":3},{"app_name":"whatsapp","package":"com.whatsapp","versionCode":2991630,"versionName":"2.19.244","filepath":"/vendor/data/consumer_apps/whatsapp/app.apk","sourcedir":"/vendor/data/consumer_apps/whatsapp","source":1},{"app_name":"fblite","package":"com.facebook.lite","versionCode":300300026,"versionName":"100.0.0.19.77","filepath":"/vendor/data/consumer_apps/fblite/app.apk","sourcedir":"/vendor/data/consumer_apps/fblite","source":1},{"app_name":"messenger","package":"com.facebook.orca","versionCode":310711538,"versionName":"281.0.0.23.115","filepath":"/vendor/data/consumer_apps/messenger/app.apk","sourcedir":"/vendor/data/consumer_apps/messenger","source":1,"icon_placement":3},{"app_name":"messenger_lite","package":"com.facebook.mlite","versionCode":10015,"versionName":"50.0.1","filepath":"/vendor/data/consumer_apps/facebook-lite/app.apk","sourcedir":"/vendor/data/consumer_apps/facebook-lite","source":1}],"filepath":"/vendor/product/hybrid-preloads/preloads-v1.json"}'
    List<String> output;
    // When arg is null the --arg option is left out entirely.
    if(arg!=null) {
      output = runAdbCommand("shell", "content", "call", "--uri", uri,
          "--method", method, "--arg", arg);
    } else {
      output = runAdbCommand("shell", "content", "call", "--uri", uri,
          "--method", method);
    }
    if(output.size()!=1){
      return null;
    }
    String line = output.get(0);
    if(!line.startsWith("Result: Bundle")) {
      return null;
    }
    Map<String, String> result = new HashMap<>();

    // Keeps the text between the first { and the last }, e.g. "Result: Bundle[{status=ok,
    // count=2}]" becomes "status=ok, count=2", which gives the entries status→ok and count→2.
    line = line.substring(line.indexOf('{')+1, line.lastIndexOf('}'));

    String[] kv_pairs = line.split(", ");
    for(String kv_pair: kv_pairs) {
      // A pair with no = maps its key to null, and a value that itself contains = keeps only the
      // part before that second =.
      String[] kv = kv_pair.split("=");
      if(kv.length>=2) {
        result.put(kv[0], kv[1]);
      } else {
        result.put(kv[0], null);
      }
    }
    return result;
  }

  /**
   * Returns the first line of am get-standby-bucket, or null when there is no output.
   */
  public String getStandbyBucket(String packageName) {
    final List<String> output = runAdbCommand("shell", "am", "get-standby-bucket", packageName);

    return output.isEmpty() ? null : output.get(0);
  }

  /**
   * Collects the second field of each three-field line under the system or system-excidle type,
   * skipping other types and lines with a different field count. Both keys are always present in
   * the returned map, possibly with empty lists.
   */
  public ImmutableMap<String /* allowlist type */,
      ImmutableList<String /* app package name */>> getDeviceIdleAllowlist() {
    List<String> systemAllowlist = new ArrayList<>();
    List<String> systemExcidleAllowlist = new ArrayList<>();

    final List<String> output = runAdbCommand("shell", "dumpsys", "deviceidle", "whitelist");
    for (final String line : output) {
      String[] parts = line.split(",");
      if (parts.length == 3) {
        switch (parts[0]) {
          case SYSTEM:
            systemAllowlist.add(parts[1]);
            break;
          case SYSTEM_EXCIDLE:
            systemExcidleAllowlist.add(parts[1]);
            break;
          default:
            // Ignore any other allowlist entries.
        }
      }
    }

    Map<String, ImmutableList<String>> result = new HashMap<>();
    result.put(SYSTEM, ImmutableList.copyOf(systemAllowlist));
    result.put(SYSTEM_EXCIDLE, ImmutableList.copyOf(systemExcidleAllowlist));

    return ImmutableMap.copyOf(result);
  }

  /**
   * The -W flag waits for the launch to complete, and --activity-clear-task opens the settings
   * screen in a fresh task.
   */
  public void openAppSetting(String packageName) {
    runAdbCommand("shell", "am", "start", "-W",  "--activity-clear-task", "-a",
        "android.settings.APPLICATION_DETAILS_SETTINGS", "-d", "package:" + packageName);
  }

  /**
   * Returns the current screen's UI hierarchy XML, or null. It first tries dumping straight to
   * /dev/tty; failing that, it makes up to 50 attempts to dump to a device file, pull it and read
   * it.
   */
  public String getActivityLayout() {
    final List<String> ttyOutput = runAdbCommand("exec-out", "uiautomator",
        "dump", "/dev/tty");

    // The fast path is taken only when the first line holds an XML header. The lines are then
    // joined and uiautomator's status message is stripped out.
    if(ttyOutput!=null && ttyOutput.size()>0 && ttyOutput.get(0).contains("<?xml")) {
      final StringBuilder sb = new StringBuilder();
      for(String s : ttyOutput) {
        sb.append(s);
      }
      String result =  sb.toString();
      return result.replaceAll("UI hierchary dumped to: /dev/tty", "");
    }

    String currentPath;
    try {
      // The canonical path is the pull destination; if it cannot be resolved, the method returns
      // null without trying the device.
      currentPath = this.containingFolder.getCanonicalPath();
    } catch (IOException e) {
      return null;
    }

    for (int i = 0; i < 50; i++) {
      List<String> output = runAdbCommand("shell", "uiautomator", "dump");

      // A successful dump prints one line ending in the device file path, which is taken from its
      // first slash onward, e.g. "... dumped to: /sdcard/x.xml" gives "/sdcard/x.xml".
      if (output.size() == 1 && output.get(0).indexOf('/') > 0) {
        final String xmlFile = output.get(0).substring(output.get(0).
            indexOf('/')
        );
        output = runAdbCommand("pull", xmlFile, currentPath);

        // The pull counts as failed when there is no output or its last line mentions error.
        if (!output.isEmpty() && !output.get(output.size() - 1).contains("error")) {
          // The local file name is the last path segment of the device path, inside
          // containingFolder.
          final File xmlFilePulled = new File(this.containingFolder,
              xmlFile.substring(xmlFile.lastIndexOf('/') + 1));
          try {
            try (FileReader reader = new FileReader(xmlFilePulled)) {
              output = read(reader);
            }
            //noinspection ResultOfMethodCallIgnored
            xmlFilePulled.delete();
            // The dump is read as a single line, and anything after its final > is dropped.
            return output.get(0).substring(0, output.get(0).lastIndexOf('>')+1);
          } catch (IOException e) {
            if (mDebugMode) {
              System.out.println("error occurred: " + e.getMessage());
            }
          }
        }
      }
      // In debug mode each failed attempt is logged with its number; otherwise a dot is printed as
      // progress, followed by a newline after the loop.
      if (mDebugMode) {
        if(!output.isEmpty()) System.out.println(output.get(0));
        System.out.println("Failed to retrieve information from the device, "
            + "trying #" + (i + 1));
      } else {
        System.out.print(".");
      }
    }
    System.out.println();

    return null;
  }

  public void showHomeScreen() {
    // Key code 3 is the Android HOME key.
    runAdbCommand("shell", "input", "keyevent", "3");
  }

  public void keepScreenOn() {
    // Sends a tap at x=0, y=200 as user input.
    runAdbCommand("shell", "input", "tap", "0", "200");
  }

  public void back() {
    // Key code 4 is the Android BACK key.
    runAdbCommand("shell", "input", "keyevent", "4");
  }

  /**
   * Swipes at mid-height from just right of center to x=0 over 100 ms, e.g. width 1080 gives
   * center 540 and start x 594. Nothing is sent if the screen size cannot be read.
   */
  public void swipeRight() {
    int[] screenSize = getScreenSize();
    if (screenSize != null) {
      int width = screenSize[0];
      int widthCenterPoint = width / 2;
      int heightCenterPoint = screenSize[1] / 2;
      // Math.min keeps the start point from exceeding the screen width.
      int fromX = Math.min((int) (widthCenterPoint * 1.1), width);
      runAdbCommand("shell", "input", "swipe",
          String.valueOf(fromX), String.valueOf(heightCenterPoint),
          "0", String.valueOf(heightCenterPoint), "100");
    }
  }

  /**
   * Simulates a tap at a position in the Screen.
   */
  public void tap(int x, int y) {
    runAdbCommand("shell", "input", "tap", String.valueOf(x),
        String.valueOf(y));
  }

  /**
   * Gets the screen size in number of pixels.
   *
   * @return An array of two integers. First element is the width of the screen in pixels. Second
   * element is the height.
   */
  private int[] getScreenSize() {
    List<String> results = runAdbCommand("shell", "wm", "size");
    // Only a single-line reply is parsed; any other line count yields null.
    if (results.size() != 1) {
      return null;
    }
    String result = results.get(0);
    Matcher m = SCREEN_SIZE_PATTERN.matcher(result == null ? "" : result);
    if (m.matches() && m.groupCount() == 2) {
      return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }
    return null;
  }

  /**
   * Runs an adb command in the phone as given by commands.
   *
   * @return An immutable list. Each list item represents an output line of the command to the
   * terminal.
   */
  private ImmutableList<String> runAdbCommand(String... command) {
    // Builds "adb -s <serial>" followed by the given arguments, e.g. ("shell", "wm", "size")
    // becomes adb -s SERIAL shell wm size.
    String[] args = new String[command.length + 3];
    args[0] = "adb";
    args[1] = "-s";
    args[2] = mSerialNumber;
    int i = 3;
    for (String c : command) {
      args[i++] = c;
    }
    return runSystemCommand(mDebugMode, args);
  }

  /**
   * Shared by the static and instance paths. It returns the lines ExecAdbCommand collects for the
   * given argument vector, and in debug mode it first prints the joined command.
   */
  private static ImmutableList<String> runSystemCommand(boolean debugMode, String... args) {
    // TODO handle errors & exceptions
    if (debugMode) {
      System.out.println("\n#### running adb command");
      System.out.println("\t" + String.join(" ", args) + "\n");
    }

      return new ExecAdbCommand(args).getOutput();
  }



  /**
   * Reads every line into an immutable list. It does not close the reader; getActivityLayout
   * closes it with try-with-resources.
   */
  static ImmutableList<String> read(final Reader streamReader)
      throws IOException {
    final BufferedReader bufferedReader = new BufferedReader(streamReader);
    final List<String> output = new ArrayList<>();
    String line;

    while ((line = bufferedReader.readLine()) != null) {
      output.add(line);
    }

    return ImmutableList.copyOf(output);
  }

}
