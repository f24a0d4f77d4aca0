/*
 * Runs its test objects, here FBC05 alone, in array order into one JsonTestReportWriter named
 * "FBC" and stamped with the current time in milliseconds. Once all of them have run, that writer
 * is written into the report's JSON report.
 */
package com.facebook.fpts.tol.fbc;

import com.facebook.fpts.adb.AdbConnection;
import com.facebook.fpts.common.config.Config;
import com.facebook.fpts.common.report.JsonTestReportWriter;
import com.facebook.fpts.config.ConsumerApp;
import com.facebook.fpts.locale.LocaleConfig;
import com.facebook.fpts.report.Report;
import com.facebook.fpts.tol.TestObject;
import com.facebook.fpts.tol.TestObjectList;
import com.facebook.fpts.util.FPTSUtils;
import com.facebook.fpts.xplat.FPTSHelperResult;

import java.util.Date;
import java.util.List;

/**
 * Runs the FBC checks that look at the device's screens into one JSON log.
 */
public class FBC implements TestObjectList {
  private static final String TEST_NAME = "FBC";

  private final TestObject[] testObjects;

  public FBC(
      Config config,
      AdbConnection adbConnection,
      FPTSHelperResult fptsHelperResult,
      FPTSUtils fptsUtils,
      LocaleConfig localeConfig,
      List<ConsumerApp> consumerAppsList) {
    // Array order is the order in which the checks run and log.
    testObjects = new TestObject[] {
        new FBC05(adbConnection, fptsHelperResult, localeConfig, consumerAppsList),
    };
  }

  @Override
  public void execute(Report report) {
    // A fresh writer for each execute keeps separate runs apart.
    JsonTestReportWriter jsonTestReportWriter =
        new JsonTestReportWriter(TEST_NAME, new Date().getTime());
    for (TestObject testObject : testObjects) {
      testObject.execute(jsonTestReportWriter);
    }
    report.getJsonReport().write(jsonTestReportWriter);
  }
}
