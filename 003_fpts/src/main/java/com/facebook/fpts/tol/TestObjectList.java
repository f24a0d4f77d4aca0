package com.facebook.fpts.tol;

import com.facebook.fpts.report.Report;

/**
 * A group of checks that runs its test objects and writes their log to the report's JSON report.
 */
public interface TestObjectList {
  /**
   * FBC builds a fresh writer per call and writes it into the report once.
   */
  void execute(Report report);
}
