/*
 * Immutable record of one app's install state, flags, signature, version, code path, build time,
 * permissions and metadata, with Gson names that make each JSON key equal to its field name.
 * Values come in through the constructor, usually via the nested Builder, or through Gson when
 * parsing; any field left unset stays null, false or 0. Getters turn a null string into "", a null
 * signature into INVALID and a null map into an empty map, so callers need no null checks.
 * toString prints the raw fields and so can show null.
 */
package com.facebook.fpts.xplat;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Map;

public class FPTSAppInfo {

  @SerializedName("name")
  private final String name;
  @SerializedName("packageName")
  private final String packageName;
  @SerializedName("isInstalled")
  private final boolean isInstalled;
  @SerializedName("isEnabled")
  private final boolean isEnabled;
  @SerializedName("isSystemApp")
  private final boolean isSystemApp;
  @SerializedName("isPrivilegeApp")
  private final boolean isPrivilegeApp;
  @SerializedName("isAllowListedForHiddenApi")
  private final boolean isAllowListedForHiddenApi;
  @SerializedName("signature")
  private final FPTSAppSignature signature;
  @SerializedName("installerPackageName")
  private final String installerPackageName;
  @SerializedName("versionName")
  private final String versionName;
  @SerializedName("versionCode")
  private final long versionCode;
  @SerializedName("codePath")
  private final String codePath;
  @SerializedName("buildTime")
  private final long buildTime;
  @SerializedName("permissions")
  private final Map<String, Boolean> permissions;
  @SerializedName("metaData")
  private final Map<String, String> metaData;

  /**
   * Stores every argument as given, with the maps kept by reference, so later changes to a passed
   * map show through getPermissions and getMetaData.
   */
  public FPTSAppInfo(final String name, final String packageName, final boolean isInstalled, final boolean isEnabled, final boolean isSystemApp, final boolean isPrivilegeApp, final boolean isAllowListedForHiddenApi, final FPTSAppSignature signature, final String installerPackageName, final String versionName, final long versionCode, final String codePath, final long buildTime, final Map<String, Boolean> permissions, final Map<String, String> metaData) {
    this.name = name;
    this.packageName = packageName;
    this.isInstalled = isInstalled;
    this.isEnabled = isEnabled;
    this.isSystemApp = isSystemApp;
    this.isPrivilegeApp = isPrivilegeApp;
    this.isAllowListedForHiddenApi = isAllowListedForHiddenApi;
    this.signature = signature;
    this.installerPackageName = installerPackageName;
    this.versionName = versionName;
    this.versionCode = versionCode;
    this.codePath = codePath;
    this.buildTime = buildTime;
    this.permissions = permissions;
    this.metaData = metaData;
  }

  /**
   * Null becomes ""; every String getter in this class follows the same rule.
   */
  public String getName() {
    return name == null ? "" : name;
  }

  public String getPackageName() {
    return packageName == null ? "" : packageName;
  }

  public boolean isInstalled() {
    return isInstalled;
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  public boolean isSystemApp() {
    return isSystemApp;
  }

  public boolean isPrivilegeApp() {
    return isPrivilegeApp;
  }

  public boolean isAllowListedForHiddenApi() {
    return isAllowListedForHiddenApi;
  }

  /**
   * A missing signature reads as INVALID rather than null, so a switch over the result can't hit a
   * null.
   */
  public FPTSAppSignature getSignature() {
    return signature == null ? FPTSAppSignature.INVALID : signature;
  }

  public String getInstallerPackageName() {
    return installerPackageName == null ? "" : installerPackageName;
  }

  public String getVersionName() {
    return versionName == null ? "" : versionName;
  }

  public long getVersionCode() {
    return versionCode;
  }

  public String getCodePath() {
    return codePath == null ? "" : codePath;
  }

  public long getBuildTime() {
    return buildTime;
  }

  /**
   * Returns the stored map itself when one is set; otherwise Collections.emptyMap(), which rejects
   * writes.
   */
  public Map<String, Boolean> getPermissions() {
    return permissions == null ? Collections.emptyMap() : permissions;
  }

  /**
   * Same fallback as getPermissions: the stored map, or an immutable empty one.
   */
  public Map<String, String> getMetaData() {
    return metaData == null ? Collections.emptyMap() : metaData;
  }

  @Override
  public String toString() {
    // Reads the fields directly rather than through the getters, so unset values print as null and
    // the signature shows null instead of INVALID.
    return "FPTSAppInfo{" +
        "name='" + name + '\'' +
        ", packageName='" + packageName + '\'' +
        ", isInstalled=" + isInstalled +
        ", isEnabled=" + isEnabled +
        ", isSystemApp=" + isSystemApp +
        ", isPrivilegeApp=" + isPrivilegeApp +
        ", isAllowListedForHiddenApi=" + isAllowListedForHiddenApi +
        ", signature=" + signature +
        ", installerPackageName='" + installerPackageName + '\'' +
        ", versionName='" + versionName + '\'' +
        ", versionCode=" + versionCode +
        ", codePath='" + codePath + '\'' +
        ", buildTime=" + buildTime +
        ", permissions=" + permissions +
        ", metaData=" + metaData +
        '}';
  }

  /**
   * Each setter overwrites its field and returns this for chaining; any setter skipped before
   * build leaves null, false or 0.
   */
  public static class Builder {

    /**
     * Package-private, so other code in this package can read or set these fields without going
     * through the setters.
     */
    String name;
    String packageName;
    boolean isInstalled;
    boolean isEnabled;
    boolean isSystemApp;
    boolean isPrivilegeApp;
    boolean isAllowListedForHiddenApi;
    FPTSAppSignature signature;
    String installerPackageName;
    String versionName;
    long versionCode;
    String codePath;
    long buildTime;
    Map<String, Boolean> permissions;
    Map<String, String> metaData;

    public Builder name(final String name) {
      this.name = name;
      return this;
    }

    public Builder packageName(final String packageName) {
      this.packageName = packageName;
      return this;
    }

    public Builder isInstalled(final boolean isInstalled) {
      this.isInstalled = isInstalled;
      return this;
    }

    public Builder isEnabled(final boolean isEnabled) {
      this.isEnabled = isEnabled;
      return this;
    }

    public Builder isSystemApp(final boolean isSystemApp) {
      this.isSystemApp = isSystemApp;
      return this;
    }

    public Builder isPrivilegeApp(final boolean isPrivilegeApp) {
      this.isPrivilegeApp = isPrivilegeApp;
      return this;
    }

    public Builder isAllowListedForHiddenApi(final boolean isAllowListedForHiddenApi) {
      this.isAllowListedForHiddenApi = isAllowListedForHiddenApi;
      return this;
    }

    public Builder signature(final FPTSAppSignature signature) {
      this.signature = signature;
      return this;
    }

    public Builder installerPackageName(final String installerPackageName) {
      this.installerPackageName = installerPackageName;
      return this;
    }

    public Builder versionName(final String versionName) {
      this.versionName = versionName;
      return this;
    }

    public Builder versionCode(final long versionCode) {
      this.versionCode = versionCode;
      return this;
    }

    public Builder codePath(final String codePath) {
      this.codePath = codePath;
      return this;
    }

    public Builder buildTime(final long buildTime) {
      this.buildTime = buildTime;
      return this;
    }

    public Builder permissions(final Map<String, Boolean> permissions) {
      this.permissions = permissions;
      return this;
    }

    public Builder metaData(final Map<String, String> metaData) {
      this.metaData = metaData;
      return this;
    }

    /**
     * Passes the current values in constructor order. One Builder can be built again after more
     * setter calls, and each build gives a new object that shares the same map references.
     */
    public FPTSAppInfo build() {
      return new FPTSAppInfo(name, packageName, isInstalled, isEnabled, isSystemApp, isPrivilegeApp, isAllowListedForHiddenApi, signature, installerPackageName, versionName, versionCode, codePath, buildTime, permissions, metaData);
    }
  }
}
