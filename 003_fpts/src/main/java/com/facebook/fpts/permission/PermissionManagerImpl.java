/*
 * Validates android.permission.* names against the device SDK level and builds log keys from the
 * part after that prefix.
 */
package com.facebook.fpts.permission;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PermissionManagerImpl implements PermissionManager {
    private static final Pattern ANDROID_PERMISSION_PATTERN = Pattern.compile("^android\\.permission\\.(.*)$");
    private static final String PERMISSION_LOG_KEY_FORMAT = "%s_permission_%s";
    private static final String GET_TASKS = "android.permission.GET_TASKS";
    private static final String GET_REAL_TASKS = "android.permission.REAL_GET_TASKS";

    private final int sdkInt;

    public PermissionManagerImpl(int sdkInt) {
        this.sdkInt = sdkInt;
    }


    @Override
    public boolean isValid(String permission) {
        // Example: at sdkInt 23, android.permission.CAMERA passes, android.permission.GET_TASKS
        // fails and com.example.PERM fails the pattern; below 21, REAL_GET_TASKS fails instead.
        Matcher matcher = ANDROID_PERMISSION_PATTERN.matcher(permission);
        return matcher.matches()
                && matcher.groupCount() == 1
                && !(sdkInt < 21 && GET_REAL_TASKS.equals(permission))
                && !(sdkInt >= 21 && GET_TASKS.equals(permission));
    }

    @Override
    public String getLogKey(String appName, String permission) {
        // GET_TASKS is logged under REAL_GET_TASKS, so appName "fb" gives
        // "fb_permission_REAL_GET_TASKS" for either name; names outside android.permission give an
        // empty string.
        if (GET_TASKS.equals(permission)) {
            permission = GET_REAL_TASKS;
        }
        Matcher matcher = ANDROID_PERMISSION_PATTERN.matcher(permission);
        if (matcher.matches() && matcher.groupCount() == 1) {
            return String.format(PERMISSION_LOG_KEY_FORMAT, appName, matcher.group(1));
        }
        return "";
    }
}
