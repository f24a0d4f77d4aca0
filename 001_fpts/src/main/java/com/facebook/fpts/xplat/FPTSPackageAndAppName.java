/*
 * Immutable pair of a package name and an app name, with Gson keys that match the field names and
 * a small Builder; getters return "" for null.
 */
package com.facebook.fpts.xplat;

import com.google.gson.annotations.SerializedName;

public class FPTSPackageAndAppName {
  @SerializedName("packageName")
  private final String packageName;
  @SerializedName("appName")
  private final String appName;

  public FPTSPackageAndAppName(final String packageName, final String appName) {
    this.packageName = packageName;
    this.appName = appName;
  }

  public String getPackageName() {
    return packageName == null ? "" : packageName;
  }

  public String getAppName() {
    return appName == null ? "" : appName;
  }

  @Override
  public String toString() {
    // The label reads PackageAndAppName without the class prefix, and null fields print as null.
    return "PackageAndAppName{" +
        "packageName='" + packageName + '\'' +
        ", appName='" + appName + '\'' +
        '}';
  }

  public static class Builder {

    private String packageName;
    private String appName;

    public Builder packageName(final String packageName) {
      this.packageName = packageName;
      return this;
    }

    public Builder appName(final String appName) {
      this.appName = appName;
      return this;
    }

    /**
     * Fields left unset reach the constructor as null.
     */
    public FPTSPackageAndAppName build() {
      return new FPTSPackageAndAppName(packageName, appName);
    }
  }
}
