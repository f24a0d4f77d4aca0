package com.facebook.fpts.common;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

  /**
   * Only arguments starting with "--" are kept. "--mode=fast" gives mode -> fast, and a bare
   * "--verbose" gives verbose -> "". A value keeps any further '=', and a repeated key keeps its
   * last value.
   */
  public static Map<String, String> parseArgs(String[] args) {
    Map<String, String> result = new HashMap<String, String>();
    for (String arg : args) {
      if (arg.startsWith("--")) {
        String[] kv = arg.split("=", 2);
        String v = kv.length == 1 ? "" : kv[1];
        result.put(kv[0].substring(2), v);
      }
    }
    return result;
  }

  /**
   * Hash the contents of the FPTS-JSON output string with the SHA-256 algorithm. Returns the hash as
   * a Base64 string.
   *
   * @param resultString - The FPTS-JSON output StringBuilder represented as a String.
   * @return hash of the contents of the FPTS-JSON output file
   */
  public static String calculateCheckSum(String resultString) {
    String hashString = null;
    if (resultString == null) {
      return null;
    }
    try {
      // Fix line separators to Unix's '\n' for consistent checksum computation.
      resultString = resultString.replaceAll("\\r\\n", "\n");
      // "\r\n" must be replaced before a lone "\r". In the other order, each "\r\n" would become
      // "\n\n" and change the hash.
      resultString = resultString.replaceAll("\\r", "\n");
      MessageDigest hashSum = MessageDigest.getInstance("SHA-256");
      hashSum.update(resultString.getBytes(), 0, resultString.getBytes().length);

      // A SHA-256 digest is always 32 bytes, so this buffer is filled exactly. Its Base64 form is
      // 44 characters long.
      byte[] hash = new byte[32];
      hashSum.digest(hash, 0, 32); // returns 32
      hashString = Base64.getEncoder().encodeToString(hash);
    } catch (NoSuchAlgorithmException | DigestException e) {
      // This should never happen
    }
    // Stays null if the digest could not be computed.
    return hashString;
  }
}
