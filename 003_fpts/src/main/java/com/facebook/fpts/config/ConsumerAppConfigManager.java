/*
 * Loads the consumer app config once from the classpath resource preload_consumer_app_list.json
 * and builds the app list for a connected device. getInstance lazily creates the single instance
 * and parses the JSON with Gson. getListOfConsumerApps then assigns package names from the fixed
 * app-name table and starts from the default list. When the config is valid and the device reports
 * a country code through the configured property, that country's entries replace default entries
 * for the same app. If loading failed, the config stays null and the list method returns null.
 */
package com.facebook.fpts.config;

import com.facebook.fpts.adb.AdbConnection;
import com.facebook.fpts.util.FPTSUtils;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConsumerAppConfigManager {
  private static ConsumerAppConfigManager instance = null;

  private ConsumerAppConfig mConsumerAppConfig;

  /**
   * Both fblite and messenger_lite map to the same placement name "lite".
   */
  Map<String, String> appNameToPlacementAppNameMap =
      ImmutableMap.<String, String>builder()
          .put("facebook", "facebook")
          .put("fblite", "lite")
          .put("instagram", "instagram")
          .put("whatsapp", "whatsapp")
          .put("messenger", "messenger")
          .put("messenger_lite", "lite")
          .build();

  /**
   * Package names are not part of the JSON; they come from this table, and an app name missing
   * here gets a null packageName.
   */
  Map<String, String> appNameToPackageNameMap =
      ImmutableMap.<String, String>builder()
          .put("facebook", "com.facebook.katana")
          .put("fblite", "com.facebook.lite")
          .put("instagram", "com.instagram.android")
          .put("whatsapp", "com.whatsapp")
          .put("messenger", "com.facebook.orca")
          .put("messenger_lite", "com.facebook.mlite")
          .build();

  private ConsumerAppConfigManager(){
  }

  /**
   * The first call also reads and parses the resource; later calls return the same instance
   * without reloading.
   */
  public static ConsumerAppConfigManager getInstance(){
    if(instance==null) {
      instance = new ConsumerAppConfigManager();
      instance.initConsumerAppConfigs();
    }

    return instance;
  }

  private void initConsumerAppConfigs(){
    StringBuilder rawConfig = new StringBuilder();

    try {
      BufferedReader bufferedReader = new BufferedReader(
          new InputStreamReader(FPTSUtils.class.getResourceAsStream("/preload_consumer_app_list.json")));

      String line;

      while((line = bufferedReader.readLine()) != null) {
        rawConfig.append(line);
      }

      Gson gson = new Gson();
      // An IOException skips this assignment, leaving mConsumerAppConfig null after only an error
      // message.
      mConsumerAppConfig=gson.fromJson(rawConfig.toString(), ConsumerAppConfig.class);

      bufferedReader.close();
    }
    catch(IOException e) {
      System.err.println("Error while getting consumer app configurations");
    }
  }

  public List<ConsumerApp> getListOfConsumerApps(AdbConnection adbConnection) {
    if(mConsumerAppConfig !=null) {
      Set<ConsumerApp> consumerAppSet = new HashSet<>();

      List<ConsumerApp> defaultConsumerAppList = mConsumerAppConfig.consumerAppList;
      if(defaultConsumerAppList !=null) {
        // Package names must be set before the apps are added to the set, because ConsumerApp
        // hashes on packageName.
        defaultConsumerAppList.forEach(app -> app.setPackageName(appNameToPackageNameMap.get(app.appName)));
        // Set default apps
        consumerAppSet.addAll(defaultConsumerAppList);
      }

      if(mConsumerAppConfig.isValid()){
        // Determine country code
        String propName = mConsumerAppConfig.consumerAppConfigByCountry.propName;
        String countryCode = adbConnection.getProperty(propName);
        if(countryCode!=null) {
          List<ConsumerApp> appListByCountry = mConsumerAppConfig.consumerAppConfigByCountry.appsByCountryMap.get(countryCode);
          // Push country list items to the Set, replacing existing entries for the same apps
          if(appListByCountry!=null) {
            appListByCountry.forEach(app -> {
              app.setPackageName(appNameToPackageNameMap.get(app.appName));
              // add returns false when an equal app (same packageName and appName) is already
              // present; removing it and adding again swaps in the country instance. For example,
              // a default entry marked OPTIONAL and a country entry for the same app marked
              // MANDATORY leave the MANDATORY one.
              if(!consumerAppSet.add(app)) {
                // if app already exists in the set, replace it with the country-specific instance.
                consumerAppSet.remove(app);
                consumerAppSet.add(app);
              }
            });
            consumerAppSet.addAll(appListByCountry);
          }
        }
      }

      // Convert to List<ConsumerApp>
      return new ArrayList<>(consumerAppSet);
    }
    // Reached only when the config could not be loaded.
    return null;
  }

  /**
   * Returns the label that the app's icon shows, e.g. "lite" for "fblite".
   */
  public String getPlacementAppName(String appName) {
    // Returns null for app names not in the placement table.
    return appNameToPlacementAppNameMap.get(appName);
  }

  public ConsumerAppConfig getConsumerAppConfig() {
    return mConsumerAppConfig;
  }
}
