/*
 * Contract for a report that gathers string logs, answers lookups by key and writes its outputs.
 */
package com.facebook.fpts.report;

import com.facebook.fpts.common.report.JsonReport;

import java.util.Map;

public interface Report {
  JsonReport getJsonReport();

  boolean isTrue(String key);

  String get(String key);

  Report addAll(Map<String, String> logs);

  boolean generate();
}
