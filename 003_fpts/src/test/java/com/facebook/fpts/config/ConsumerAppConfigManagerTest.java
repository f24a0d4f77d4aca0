/*
 * Checks that when a device's country property matches a per-country entry, that entry replaces
 * the default for the app. whatsappIn fakes a connection that answers only the country property,
 * reads the app list through the shared manager instance and picks out the entry named whatsapp.
 */
package com.facebook.fpts.config;

import static org.junit.Assert.assertEquals;

import com.facebook.fpts.adb.AdbConnection;

import java.util.List;

import org.junit.Test;

public class ConsumerAppConfigManagerTest {

  private static ConsumerApp whatsappIn(String country) {
    // The anonymous subclass returns null for every property name except the country.
    AdbConnection adbConnection = new AdbConnection(null, "FPTS0001", false) {
      @Override
      public String getProperty(String propertyName) {
        return "persist.sys.country".equals(propertyName) ? country : null;
      }
    };
    List<ConsumerApp> apps = ConsumerAppConfigManager.getInstance().getListOfConsumerApps(adbConnection);
    // The count is six for both countries, so a country match replaces the default entry instead
    // of adding a second one.
    assertEquals(6, apps.size());
    return apps.stream().filter(app -> "whatsapp".equals(app.appName)).findFirst().get();
  }

  @Test
  public void countryListReplacesTheDefaultEntry() {
    ConsumerApp inIndia = whatsappIn("IN");
    assertEquals(PreloadOption.MANDATORY, inIndia.preloadOption);
    assertEquals(PreloadIconPlacement.HOME_SCREEN, inIndia.iconPlacement);

    ConsumerApp elsewhere = whatsappIn("US");
    assertEquals(PreloadOption.OPTIONAL, elsewhere.preloadOption);
    assertEquals(PreloadIconPlacement.APP_TRAY, elsewhere.iconPlacement);
  }
}
