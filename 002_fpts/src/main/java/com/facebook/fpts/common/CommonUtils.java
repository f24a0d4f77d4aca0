/*
 * Loads the bundled fpts.cfg resource into a key/value map with a SHA-256 checksum of its text,
 * and turns command-line flags of the form --key=value into a map. readFPTSConfig joins the lines,
 * appends the salt and passes the result to calculateCheckSum. It stores the Base64 result under
 * the calculated-checksum key, next to any checksum entry the file itself holds.
 */
package com.facebook.fpts.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

  private static final String FPTS_CONFIG_FILE = "/fpts.cfg";

  // Reads key=value pairs from the bundled config and adds a checksum computed over all
  // non-checksum lines. Returns null if the config is missing, unreadable or incomplete.
  public static Map<String, String> readFPTSConfig() {
    StringBuffer configText = new StringBuffer();

    Map<String, String> result = new HashMap<>();
    InputStream stream = CommonUtils.class.getResourceAsStream(FPTS_CONFIG_FILE);
    if (stream == null) {
      return null;
    }
    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream))) {
      String line;
      while ((line = bufferedReader.readLine()) != null) {
        // Lines containing the checksum key are kept out of the hashed text but are still parsed
        // into the map below, so a stored checksum never feeds its own hash.
        if (!line.contains(FPTSConstants.CHECKSUM)) {
          configText.append(line);
          configText.append(System.lineSeparator());
        }
        // A limit of 2 keeps any further '=' inside the value, lines with no '=' are skipped, and
        // a repeated key keeps its last value.
        String[] keyValue = line.split("=", 2);
        if (keyValue.length == 2) {
          result.put(keyValue[0], keyValue[1]);
        }
      }
    } catch (IOException ioException) {
      return null;
    }
    if (!result.containsKey(FPTSConstants.FPTS_CONFIG_PARTNER_ID)
            || !result.containsKey(FPTSConstants.FPTS_CONFIG_NEEDS_FBNS)) {
      return null;
    }
    // trim drops the separator after the last line, so text ending "needs_fbns=true\n" is hashed
    // as "needs_fbns=true" followed directly by the salt.
    String resultString =
        configText.toString().trim() + FPTSConstants.HASH_MAGIC_STRING;
    result.put(FPTSConstants.CALCULATED_CHECKSUM, calculateCheckSum(resultString));
    return result;
  }

  /**
   * Only arguments starting with "--" are kept: "--verbose" maps "verbose" to an empty string, and
   * a later duplicate overwrites an earlier one.
   */
  public static Map<String, String> parseArgs(String[] args) {
    Map<String, String> result = new HashMap<>();
    for (String arg : args) {
      if (!arg.startsWith("--")) {
        continue;
      }
      // Split at the first '=' only, so "--k=a=b" stores "a=b".
      String[] keyValue = arg.split("=", 2);
      String value = keyValue.length == 1 ? "" : keyValue[1];
      result.put(keyValue[0].substring(2), value);
    }
    return result;
  }


  public static String calculateCheckSum(String resultString) {
    if (resultString == null) {
      return null;
    }
    try {
      // Turning CRLF and lone CR into LF makes the hash independent of the file's line endings and
      // of the System.lineSeparator value that readFPTSConfig inserted.
      resultString = resultString.replaceAll("\\r\\n", "\n");
      resultString = resultString.replaceAll("\\r", "\n");

      MessageDigest hashSum = MessageDigest.getInstance("SHA-256");
      hashSum.update(resultString.getBytes(), 0, resultString.getBytes().length);
      // SHA-256 output is exactly 32 bytes, so the buffer is filled completely and Base64-encodes
      // to 44 characters.
      byte[] hash = new byte[32];
      hashSum.digest(hash, 0, 32);
      return Base64.getEncoder().encodeToString(hash);
    } catch (NoSuchAlgorithmException | DigestException e) {
      return null;
    }
  }
}
