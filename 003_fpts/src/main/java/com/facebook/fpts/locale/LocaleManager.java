/*
 * Loads the localisation.json classpath resource once at construction into a map from locale key
 * to LocaleConfig, then answers lookups from that map.
 */
package com.facebook.fpts.locale;

import com.facebook.fpts.util.FPTSUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.stream.Collectors;

public class LocaleManager {
  private final HashMap<String, LocaleConfig> localeConfigs;

  public LocaleManager() throws IOException {
    StringBuilder rawConfig = new StringBuilder();
    // Lines are appended without separators, so the JSON is parsed as one joined string; an I/O
    // error is logged and rethrown.
    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(FPTSUtils.class.getResourceAsStream("/localisation.json")))) {
      String str;
      while((str = bufferedReader.readLine()) != null) {
        rawConfig.append(str);
      }

      Gson gson = new Gson();
      Type type = new TypeToken<HashMap<String, LocaleConfig>>(){}.getType();
      localeConfigs = gson.fromJson(rawConfig.toString(), type);
    } catch (IOException e) {
      System.out.println("Error while getting localisation configurations");
      throw e;
    }
  }

  public LocaleConfig getLocaleConfig(String locale) {
    // Unknown locales fall back to the "en" entry, and the result is null if neither is present.
    return localeConfigs.getOrDefault(locale, localeConfigs.get("en"));
  }

  public String getSupportedLocalesText() {
    // Names are joined with "/" in the map's iteration order, so English and French entries give
    // either "English/French" or "French/English".
    return localeConfigs.values().stream()
        .map(v -> v.languageName)
        .collect(Collectors.joining("/"));
  }
}
