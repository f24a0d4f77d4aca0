/*
 * Gson mapping of one language's entry in the localisation JSON: a display name plus label and
 * icon-placement folder lists, each read from the snake_case key above it.
 */
package com.facebook.fpts.locale;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocaleConfig {
  @SerializedName("language_name")
  public String languageName;

  @SerializedName("uninstall_labels")
  public List<String> uninstallLabels;

  @SerializedName("disable_labels")
  public List<String> disableLabels;

  @SerializedName("enable_labels")
  public List<String> enableLabels;

  @SerializedName("icon_placement_folders")
  public List<String> iconPlacementFolders;
}
