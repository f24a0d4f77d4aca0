/*
 * Holds one consumer app entry that Gson reads from the preload config; packageName is filled in
 * afterwards by ConsumerAppConfigManager. Equality uses packageName and appName but the hash uses
 * packageName alone, so packageName must be set before an instance goes into a hash set.
 */
package com.facebook.fpts.config;

import com.google.gson.annotations.SerializedName;

public class ConsumerApp{
  @SerializedName(value = "app_name")
  public String appName;
  @SerializedName(value = "preload_option")
  public PreloadOption preloadOption;
  @SerializedName(value = "icon_placement")
  public PreloadIconPlacement iconPlacement;

  public String packageName;

  // This should be called by ConsumerAppConfigManager, not by serialization/deserialization process.
  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  @Override
  public int hashCode() {
    return packageName.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if(obj instanceof ConsumerApp) {
      return this.packageName.equals(((ConsumerApp) obj).packageName) && this.appName.equals(((ConsumerApp) obj).appName);
    }
    return false;
  }
}
