/*
 * Contract for driving the device-side helper app: setup prepares it, the two getters query it,
 * and tearDown removes it.
 */
package com.facebook.fpts.helper;

import com.facebook.fpts.xplat.FPTSHelperResult;

import java.io.IOException;
import java.util.Map;

public interface Helper {

  void setup() throws IOException;

  FPTSHelperResult getFptsHelperResult() throws IllegalStateException, IOException;

  Map<String, String> getResult() throws IllegalStateException, IOException;

  void tearDown();
}
