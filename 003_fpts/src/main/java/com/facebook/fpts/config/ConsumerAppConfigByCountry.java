/*
 * Gson model naming the device property that holds the country code and mapping each code to its
 * app list.
 */
package com.facebook.fpts.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ConsumerAppConfigByCountry {
  @SerializedName(value = "prop_name")
  public String propName;
  @SerializedName(value = "cons_app_list_by_country")
  public Map<String, List<ConsumerApp>> appsByCountryMap;
}
