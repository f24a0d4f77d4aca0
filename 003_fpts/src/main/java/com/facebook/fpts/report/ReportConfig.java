/*
 * Supplies a report's timestamp, output file paths and intermediate JSON folder.
 */
package com.facebook.fpts.report;

import java.io.File;
import java.util.Date;

public interface ReportConfig {
  Date getDate();

  File createFile(String extension);

  File getJsonPath();

  File getBasePath();
}
