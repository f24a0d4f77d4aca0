/*
 * Checks that HelperImpl rejects a helper reply whose signature does not verify:
 * getFptsHelperResult must throw SecurityException, not return a result built from the body.
 */
package com.facebook.fpts.helper;

import static org.junit.Assert.assertThrows;

import com.facebook.fpts.adb.AdbConnection;
import com.facebook.fpts.common.config.Config;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;

public class HelperImplTest {

  @Test
  public void helperReplyWithAWrongSignatureIsRejected() {
    String base64 = Base64.getEncoder().encodeToString("{}".getBytes(StandardCharsets.UTF_8));
    AdbConnection adbConnection = new AdbConnection(null, "FPTS0001", false) {
      @Override
      public Map<String, String> callContentProvider(String uri, String method, String arg) {
        // The reply has the form body|signature. The body is an empty JSON object in Base64,
        // followed by a 64-character signature that does not verify. The whole reply is
        // URL-encoded and returned under the json key.
        String reply = base64 + "|" + Strings.repeat("0", 64);
        return ImmutableMap.of("json", URLEncoder.encode(reply, StandardCharsets.UTF_8));
      }
    };
    Helper helper = new HelperImpl(null, new Config(), adbConnection, null);

    assertThrows(SecurityException.class, helper::getFptsHelperResult);
  }
}
