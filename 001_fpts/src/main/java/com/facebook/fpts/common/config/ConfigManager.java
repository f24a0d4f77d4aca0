/*
 * Supplies a Config; load is declared to throw IOException or SecurityException.
 */
package com.facebook.fpts.common.config;

import java.io.IOException;

public interface ConfigManager {
  Config load() throws IOException, SecurityException;
}
