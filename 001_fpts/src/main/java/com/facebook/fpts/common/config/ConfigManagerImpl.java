/*
 * Loads settings from the classpath resource /fpts.cfg, whose text is Base64-encoded JSON, then a
 * '|', then a hex HMAC-SHA256 of that Base64 text. load reads the whole resource and checks the
 * HMAC before decoding anything, and only then lets Gson fill a Config. A mismatched payload
 * therefore fails with SecurityException rather than producing a config.
 */
package com.facebook.fpts.common.config;

import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ConfigManagerImpl implements ConfigManager {

  private static final String FPTS_CONFIG_FILE = "/fpts.cfg";

  private final Gson gson = new GsonBuilder().create();

  @Override
  public Config load() throws IOException, SecurityException {
    // The leading slash resolves the name from the classpath root, not relative to this class's
    // package.
    InputStream stream = ConfigManagerImpl.class.getResourceAsStream(FPTS_CONFIG_FILE);
    if (stream == null) {
      throw new FileNotFoundException(FPTS_CONFIG_FILE + " not found");
    }

    StringBuilder stringBuffer = new StringBuilder();
    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream))) {
      String line;
      while ((line = bufferedReader.readLine()) != null) {
        // A separator follows every line, including the last, and the trim calls below remove it
        // from both parts.
        stringBuffer.append(line).append(System.lineSeparator());
      }
    }

    String text = stringBuffer.toString();
    // split takes a regex, so the pipe is escaped, and only the first two parts are used.
    String[] split = text.split("\\|");

    String base64 = split[0].trim();
    String signature = split[1].trim();
    // The HMAC covers the trimmed Base64 text, not the decoded JSON, and the check compares the
    // two as strings.
    if (!signature.equals(encode(base64))) {
      throw new SecurityException();
    }

    String jsonString = new String(Base64.getDecoder().decode(base64));
    // Gson matches JSON keys to Config field names and leaves absent fields null or false, which
    // the Config getters turn into defaults.
    return gson.fromJson(jsonString, Config.class);
  }

  /**
   * The key is the UTF-8 bytes of a fixed literal, and Guava renders the result as lowercase hex,
   * the form the signature in the file must take.
   */
  private String encode(String data) {
    return Hashing.hmacSha256(
            "HMAC_KEY_PLACEHOLDER"
                .getBytes(StandardCharsets.UTF_8))
        .hashString(data, StandardCharsets.UTF_8)
        .toString();
  }
}
