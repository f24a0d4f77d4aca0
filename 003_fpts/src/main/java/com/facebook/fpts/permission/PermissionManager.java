/*
 * Checks Android permission names and turns them into per-app log keys.
 */
package com.facebook.fpts.permission;

public interface PermissionManager {
  boolean isValid(String permission);

  String getLogKey(String appName, String permission);
}
