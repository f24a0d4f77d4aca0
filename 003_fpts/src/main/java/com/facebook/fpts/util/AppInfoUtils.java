package com.facebook.fpts.util;

/**
 * Only the three package names listed in the switch count as system apps. Any other name,
 * including an empty one, returns false. A null name throws.
 */
public class AppInfoUtils {
    // This method is used to check if the application is a systemApp
    public static boolean isSystemApp(String pkgName) {
        boolean isSystemApp;
        switch (pkgName) {
          case "com.facebook.appmanager":
          case "com.facebook.system":
          case "com.facebook.services":
            isSystemApp = true;
            break;
          default:
            isSystemApp = false;
            break;
        }
        return isSystemApp;
    }
}
