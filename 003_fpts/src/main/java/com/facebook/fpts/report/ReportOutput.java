/*
 * One report format that writes the merged result map and reports success.
 */
package com.facebook.fpts.report;

import java.util.Map;

public interface ReportOutput {
  boolean dump(Map<String, Object> result);
}
