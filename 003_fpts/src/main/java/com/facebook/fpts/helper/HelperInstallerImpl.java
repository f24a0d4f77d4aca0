/*
 * Installs the helper APK on one device over ADB before a run and removes it afterwards. setup
 * looks for the release or dev package, reads its version name, and leaves it in place only when
 * skipInstallation is set and the version equals FPTSConstants.FPTS_VERSION_STRING. Otherwise it
 * uninstalls whatever was found and installs fptshelper.apk from the given directory. tearDown
 * uninstalls the found package unless skipInstallation is set. If the APK is missing or fails to
 * install, an IllegalStateException is thrown.
 */
package com.facebook.fpts.helper;

import com.facebook.fpts.adb.AdbConnection;
import com.facebook.fpts.common.FPTSConstants;

import java.io.File;
import java.io.IOException;
import java.util.stream.Stream;

public class HelperInstallerImpl implements HelperInstaller {
  private static final String HELPER_PKG_NAME = "com.facebook.fptshelper";
  private static final String HELPER_PKG_NAME_DEV = "com.facebook.fptshelper.dev";
  private static final String HELPER_APK_NAME = "fptshelper.apk";
  private final AdbConnection adbConnection;
  private final File file;
  private final String device;
  private final boolean skipInstallation;

  public HelperInstallerImpl(
      AdbConnection adbConnection, File file, String device, boolean skipInstallation) {
    this.adbConnection = adbConnection;
    this.file = file;
    this.device = device;
    this.skipInstallation = skipInstallation;
  }

  private String getInstalledPackageName() {
    // The release package wins when both are installed, and an empty string means neither is.
    return Stream.of(HELPER_PKG_NAME, HELPER_PKG_NAME_DEV)
        .filter(adbConnection::isAppInstalled)
        .findFirst()
        .orElse("");
  }

  private String getVersionName(String installedPackageName) {
    return installedPackageName.length() > 0
        ? adbConnection.getVersionName(installedPackageName)
        : "";
  }

  public void setup() throws IllegalStateException, IOException {
    String installedPackageName = getInstalledPackageName();

    String versionName = getVersionName(installedPackageName);
    boolean versionMatch = FPTSConstants.FPTS_VERSION_STRING.equals(versionName);

    // Without skipInstallation, even a matching installed helper is removed and reinstalled.
    if (skipInstallation && versionMatch) {
      return;
    }

    boolean uninstalled = uninstallApk(installedPackageName);
    // The message appears only when a helper with a known, different version was actually removed.
    if (uninstalled && !"".equals(versionName) && !versionMatch) {
      System.out.println("Uninstalled helper app due to incompatible version v" + versionName + "..." + System.lineSeparator());
    }

    installApk();
  }

  public void tearDown() {
    if (skipInstallation) {
      return;
    }

    if (!uninstallApk(getInstalledPackageName())) {
      return;
    }

    System.out.println("Uninstalled helper app..." + System.lineSeparator());
  }

  private void installApk() throws IllegalStateException, IOException {
    String path = "";
    // file is the directory expected to hold fptshelper.apk; a missing or non-regular file throws
    // IllegalStateException.
    File helperApkFile = new File(file, HELPER_APK_NAME);
    if (!helperApkFile.exists() || !helperApkFile.isFile()) {
      System.err.println("Could not find helper apk, quitting..." + System.lineSeparator());
      throw new IllegalStateException("Invalid file");
    }

    System.out.println("Installing helper app..." + System.lineSeparator());

    try {
      path = helperApkFile.getCanonicalPath();
    } catch (IOException e) {
      System.err.println("Could not get helper apk path, quitting..." + System.lineSeparator());
      throw e;
    }

    if (adbConnection.installApp(path)) {
      return;
    }

    System.out.println("Could not install helper apk, skipping device " + device + "..." + System.lineSeparator());
    throw new IllegalStateException("Fail to install helper apk");
  }

  private boolean uninstallApk(String packageName) {
    // A null or empty name means nothing is installed, so adb is not called and false is returned.
    return packageName != null && packageName.length() > 0
        ? adbConnection.uninstallApp(packageName)
        : false;
  }
}
