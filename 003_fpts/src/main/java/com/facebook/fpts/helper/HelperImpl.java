/*
 * Builds signed requests for the on-device helper app, sends them through an ADB content-provider
 * call and reads back the reply. Both queries share createEncodedAndEncryptedArguments, which
 * merges a fixed or empty app list with the configured consumer apps, serialises the
 * config-derived arguments to JSON, Base64-encodes them, appends an HMAC-SHA256 signature and
 * URL-encodes the pair. getFptsHelperResult expects a reply in the same signed form and verifies
 * it before parsing, while getResult returns the raw map. Installing and removing the helper is
 * delegated to HelperInstaller through setup and tearDown.
 */
package com.facebook.fpts.helper;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.facebook.fpts.adb.AdbConnection;
import com.facebook.fpts.common.config.Config;
import com.facebook.fpts.config.ConsumerApp;
import com.facebook.fpts.xplat.FPTSHelperArguments;
import com.facebook.fpts.xplat.FPTSHelperResult;
import com.facebook.fpts.xplat.FPTSPackageAndAppName;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class HelperImpl implements Helper {
  /**
   * Both queries target this provider and differ only in the method name passed with the call.
   */
  private static final String HELPER_URI = "content://com.facebook.fptshelper/";
  /**
   * Only getFptsHelperResult checks these, and they come before any consumer apps in the request
   * list.
   */
  private static final FPTSPackageAndAppName[] SYSTEM_APPS =
      new FPTSPackageAndAppName[] {
        new FPTSPackageAndAppName.Builder()
            .appName("appmanager")
            .packageName("com.facebook.appmanager")
            .build(),
        new FPTSPackageAndAppName.Builder()
            .appName("installer")
            .packageName("com.facebook.system")
            .build(),
        new FPTSPackageAndAppName.Builder()
            .appName("fbns")
            .packageName("com.facebook.services")
            .build()
      };

  private final HelperInstaller helperInstaller;
  private final Config config;
  private final AdbConnection adbConnection;
  private final List<ConsumerApp> consumerAppsList;
  private final Gson gson = new GsonBuilder().create();

  public HelperImpl(
      HelperInstaller helperInstaller,
      Config config,
      AdbConnection adbConnection,
      List<ConsumerApp> consumerAppsList) {
    this.helperInstaller = helperInstaller;
    this.config = config;
    this.adbConnection = adbConnection;
    // A null list becomes empty so request building can always stream over it.
    this.consumerAppsList = consumerAppsList == null ? Collections.emptyList() : consumerAppsList;
  }

  @Override
  public void setup() throws IOException {
    helperInstaller.setup();
  }

  public FPTSHelperResult getFptsHelperResult() throws IllegalStateException, IOException {
    // The reply must carry a "json" entry in the same Base64|signature form; a null map or a
    // missing key throws IllegalStateException.
    String helperArg = createEncodedAndEncryptedArguments(SYSTEM_APPS);
    Map<String, String> result = adbConnection.callContentProvider(HELPER_URI, "verify_preload_json", helperArg);
    if (result != null && result.containsKey("json")) {
      return deserializeFptsHelperResult(result.get("json"));
    }
    throw new IllegalStateException();
  }

  @Override
  public void tearDown() {
    helperInstaller.tearDown();
  }

  @Override
  public Map<String, String> getResult() throws IllegalStateException, IOException {
    // No varargs are passed, so the request lists only the valid consumer apps.
    String helperArg = createEncodedAndEncryptedArguments();

    System.out.println("Calling helper app..." + System.lineSeparator());

    Map<String, String> result = adbConnection.callContentProvider(HELPER_URI, "verify_preload", helperArg);
    if (result == null) {
      throw new IllegalStateException();
    }
    return result;
  }

  private String createEncodedAndEncryptedArguments(FPTSPackageAndAppName... fptsPackageAndAppNames) throws UnsupportedEncodingException {
    List<FPTSPackageAndAppName> apps = new ArrayList<>(Arrays.asList(fptsPackageAndAppNames));
    // The toCollection supplier returns the existing list, so consumer apps are appended after the
    // varargs entries, and any with an empty appName or packageName is dropped. Example: three
    // system apps plus two valid consumers give five entries.
    consumerAppsList.stream()
        .filter(this::validConsumerApp)
        .map(
            consumerApp ->
                new FPTSPackageAndAppName.Builder()
                    .appName(consumerApp.appName)
                    .packageName(consumerApp.packageName)
                    .build())
        .collect(Collectors.toCollection(() -> apps));

    FPTSHelperArguments arguments =
        new FPTSHelperArguments.Builder()
            .partnerId(config.getPartnerId())
            .needsFBNS(config.isNeedsFBNS())
            .fbnsExtraPermission(config.getFbnsExtraPermission())
            .blockFields(config.getBlockFields())
            .appsToCheck(apps)
            .build();

    String json = gson.toJson(arguments);

    String encodedJson = Base64.getEncoder().encodeToString(json.getBytes(UTF_8));

    // The signature is the lowercase hex HMAC-SHA256 of the Base64 text, not of the raw JSON, and
    // encode recomputes it the same way to check replies.
    String signature = Hashing.hmacSha256(getPrivateKey().getBytes(UTF_8))
        .hashString(encodedJson, UTF_8)
        .toString();
    String value = encodedJson + "|" + signature;
    // URL-encoding turns the "|" separator and Base64's "+", "/" and "=" into percent escapes.
    return URLEncoder.encode(value, UTF_8.name());
  }

  /**
   * Reverses the request format: URL-decode, split on "|", recompute the HMAC over the Base64 part
   * and compare, then Base64-decode and parse with Gson. Blank input throws IllegalStateException
   * and a signature mismatch throws SecurityException.
   */
  private FPTSHelperResult deserializeFptsHelperResult(String encryptedJson) throws UnsupportedEncodingException {
    if (encryptedJson == null || encryptedJson.trim().length() <= 0) {
      throw new IllegalStateException("Invalid result");
    }

    String urlDecoded = URLDecoder.decode(encryptedJson, UTF_8.name());

    String[] split = urlDecoded.split("\\|");
    String base64 = split[0].trim();
    String signature = split[1].trim();
    if (!signature.equals(encode(base64))) {
      throw new SecurityException();
    }

    String jsonString = new String(Base64.getDecoder().decode(base64), UTF_8);
    return gson.fromJson(jsonString, FPTSHelperResult.class);
  }

  private String encode(String data) {
    return Hashing.hmacSha256(getPrivateKey().getBytes(UTF_8)).hashString(data, UTF_8).toString();
  }

  // Shared HMAC key used to sign messages exchanged with the helper app
  private static String getPrivateKey() {
    return "HMAC_KEY_PLACEHOLDER";
  }

  private boolean validConsumerApp(ConsumerApp consumerApp) {
    return !StringUtils.isEmpty(consumerApp.appName)
        && !StringUtils.isEmpty(consumerApp.packageName);
  }
}
