/*
 * Installs the helper app in setup and removes it in tearDown.
 */
package com.facebook.fpts.helper;

import java.io.IOException;

public interface HelperInstaller {

  void setup() throws IllegalStateException, IOException;

  void tearDown();
}
