/*
 * Top-level Gson model of the preload config: a default app list plus a per-country section.
 * isValid checks only that the per-country property name and map are present, not the default
 * list.
 */
package com.facebook.fpts.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConsumerAppConfig {
  @SerializedName(value = "consumer_app_list")
  public List<ConsumerApp> consumerAppList;
  @SerializedName(value = "by_country")
  public ConsumerAppConfigByCountry consumerAppConfigByCountry;

  public boolean isValid() {
    if(consumerAppConfigByCountry ==null || consumerAppConfigByCountry.propName ==null || consumerAppConfigByCountry.appsByCountryMap ==null){
      return false;
    }
    return true;
  }
}
