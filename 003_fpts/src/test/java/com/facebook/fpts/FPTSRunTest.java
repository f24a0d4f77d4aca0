/*
 * Each test describes the devices through StandInDevices, most often the example set, either
 * unchanged or with a field edited. It then runs FPTS.main in the same JVM with logs going to a
 * JUnit temporary folder, and reads the text log back as key=value pairs. Runs of the uploader's
 * --verify-only check that the written logs still carry a valid checksum.
 */
package com.facebook.fpts;

import static com.facebook.fpts.StandInDevices.capture;
import static com.facebook.fpts.StandInDevices.describe;
import static com.facebook.fpts.StandInDevices.example;
import static com.facebook.fpts.StandInDevices.readLog;
import static com.facebook.fpts.StandInDevices.report;
import static com.facebook.fpts.StandInDevices.runFpts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Device runs through FPTS.main against the stand-in adb.
 */
public class FPTSRunTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Comparing as sets ignores order, so "whatsapp,instagram" equals "instagram,whatsapp". An empty
   * string gives a set holding one empty name.
   */
  private static ImmutableSet<String> names(String joined) {
    return ImmutableSet.copyOf(joined.split(","));
  }

  /**
   * Runs the uploader's --verify-only on the log and returns everything printed, error output
   * included.
   */
  private static String verify(File log) {
    return capture(() -> com.facebook.fpts.uploader.Main.main(new String[] {"--verify-only", log.getPath()}));
  }

  @Test
  public void helpPrintsPreStepsAndUsage() {
    String output = runFpts("--help");
    assertTrue(output, output.contains("2. Set system language to English"));
    assertTrue(output, output.contains("java -jar fpts.jar [options]"));
    assertTrue(output, output.contains("--devices=SERIAL_NUM1,SERIAL_NUM_2,..."));
  }

  /**
   * No --devices option is given here, and both FPTS0001 and FPTS0002 are expected to save their
   * own logs.
   */
  @Test
  public void deviceRunWritesEachDevicesLogAndReport() throws Exception {
    describe(example());
    File logs = folder.getRoot();

    String output = runFpts("--skip-precheck", "--logfile=" + logs);

    assertTrue(output, output.contains("Successfully saved logs for FPTS0001"));
    assertTrue(output, output.contains("Successfully saved logs for FPTS0002"));
    // report throws an AssertionError unless exactly one file in the folder matches the model and
    // extension.
    Map<String, String> passing = readLog(report(logs, "Phone-One", ".txt"));
    assertEquals("true", passing.get("FBT_1"));
    assertEquals("true", passing.get("FBT_PASSED"));
    assertEquals("true", passing.get("FBC_5"));
    assertEquals("true", passing.get("MFA_2"));
    assertEquals(names("facebook,instagram,whatsapp"),
        names(passing.get("consumer_apps_with_correct_icon_placement")));

    // Phone Two: disabled installer, old system apps, another partner id, a wrongly signed
    // WhatsApp that its country list wants on the home screen, and Instagram on the home screen.
    File failingLog = report(logs, "Phone-Two", ".txt");
    Map<String, String> failing = readLog(failingLog);
    assertEquals("false", failing.get("FBT_1"));
    assertEquals("false", failing.get("FBT_PASSED"));
    assertEquals("false", failing.get("FBT_17"));
    assertEquals("false", failing.get("FBC_2"));
    assertEquals("false", failing.get("FBC_5"));
    assertEquals("IN", failing.get("device_region"));
    assertEquals("whatsapp", failing.get("consumer_apps_with_wrong_signature"));
    assertEquals(names("instagram,whatsapp"),
        names(failing.get("consumer_apps_with_wrong_icon_placement")));
    // With instagram and whatsapp wrongly placed, fblite is the one correct placement, and FBC_5
    // is false.
    assertEquals("fblite", failing.get("consumer_apps_with_correct_icon_placement"));

    // A log full of failures still carries a valid checksum.
    assertTrue(verify(failingLog).contains("Checksum is correct"));
    // The whole file must equal the canonical path, so nothing may follow it.
    assertEquals(failingLog.getCanonicalPath(),
        new String(Files.readAllBytes(new File("target/fptslogname.txt").toPath())));
    String html = new String(Files.readAllBytes(report(logs, "Phone-Two", ".html").toPath()), "UTF-8");
    assertTrue(html.contains("Phone Two"));
    assertTrue(html.contains("MFA_1: MFA enabled Facebook services is present and enabled"));
  }

  @Test
  public void restrictedModeLeavesTheBlockFieldsOut() throws Exception {
    describe(example());

    // Only FPTS0001 runs in restricted mode. Its log drops device_fingerprint, keeps device_model
    // and still verifies.
    String output = runFpts("--skip-precheck", "--restricted-mode", "--devices=FPTS0001",
        "--logfile=" + folder.getRoot());

    assertTrue(output, output.contains("Running FPTS in restricted mode..."));
    File log = report(folder.getRoot(), "Phone-One", ".txt");
    Map<String, String> values = readLog(log);
    assertFalse(values.containsKey("device_fingerprint"));
    assertEquals("Phone One", values.get("device_model"));
    assertTrue(verify(log).contains("Checksum is correct"));
  }

  @Test
  public void deviceListAndBootCountDecideWhichDevicesRun() throws Exception {
    // An empty list after --devices= is refused with a message.
    assertTrue(runFpts("--skip-precheck", "--devices=").contains("Device list cannot be empty"));

    JsonObject devices = example();
    JsonObject phoneOne = devices.getAsJsonObject("FPTS0001");
    // A boot count of 3 makes the run skip this phone as not just factory reset unless
    // --skip-boot-count-check is given. The API level is set to 26 for the checks below.
    phoneOne.addProperty("boot_count", 3);
    phoneOne.addProperty("api_level", 26);
    describe(devices);
    String output = runFpts("--skip-precheck", "--devices=FPTS0001", "--logfile=" + folder.getRoot());
    assertTrue(output, output.contains("The device was not just factory reset, skipping device FPTS0001"));
    assertFalse(output, output.contains("FPTS0002"));

    // With the boot count check skipped, the same phone runs and its log records the boot count of
    // 3.
    runFpts("--skip-precheck", "--devices=FPTS0001", "--skip-boot-count-check",
        "--logfile=" + folder.getRoot());
    // Below Android P the hidden API, standby bucket and app standby checks do not apply.
    Map<String, String> values = readLog(report(folder.getRoot(), "Phone-One", ".txt"));
    assertEquals("3", values.get("device_boot_count"));
    for (String key : new String[] {"FBT_4", "FBT_7", "FBT_8", "FBT_13", "FBNS_STANDBY_CHECKED"}) {
      assertEquals(key, "na", values.get(key));
    }
    // FBT_11 is still checked at this API level and passes.
    assertEquals("true", values.get("FBT_11"));
  }

  @Test
  public void configOptionsChangeTheResultsTheyFeed() throws Exception {
    describe(example());

    // needs_fbns=false drives the FBT_9 to FBT_13 values checked below. The other partner id comes
    // with FBT_17 false, as it does for Phone Two, and with no MFA_1 entry.
    runFpts("--skip-precheck", "--devices=FPTS0001", "--needs_fbns=false", "--partner_id=other:1",
        "--logfile=" + folder.getRoot());

    Map<String, String> values = readLog(report(folder.getRoot(), "Phone-One", ".txt"));
    // FBNS installed where it is not needed fails FBT_9, and its other checks do not apply.
    assertEquals("false", values.get("FBT_9"));
    for (String key : new String[] {"FBT_10", "FBT_11", "FBT_12", "FBT_13"}) {
      assertEquals(key, "na", values.get(key));
    }
    assertEquals("false", values.get("FBT_17"));
    assertFalse(values.containsKey("MFA_1"));
  }

  @Test
  public void reportsKeepTheOtherFilesOfTheirFolderWhenNoTempFolderCanBeMade() throws Exception {
    describe(example());
    File notes = folder.newFile("notes.txt");

    // A temp folder that does not exist, in a JVM of its own, so the JSON files need a fallback.
    Process fpts = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Djava.io.tmpdir=" + new File(folder.getRoot(), "missing"),
        "-cp", System.getProperty("java.class.path"), FPTS.class.getName(),
        "--skip-precheck", "--devices=FPTS0001", "--logfile=" + folder.getRoot())
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    // waitFor blocks until the child JVM ends, and status 0 means the run finished normally
    // despite the missing temp folder.
    assertEquals(0, fpts.waitFor());

    // notes.txt, made before the run, must survive the report writing in the same folder.
    assertTrue(notes.exists());
    assertTrue(verify(report(folder.getRoot(), "Phone-One", ".txt")).contains("Checksum is correct"));
  }

  @Test
  public void consumerAppWithNoLayoutDumpStopsTheRunWithAMessage() throws Exception {
    JsonObject devices = example();
    // Setting layout_dump to false for com.whatsapp on FPTS0001 leaves that app with no layout
    // dump. The run must then print an error naming the package.
    devices.getAsJsonObject("FPTS0001").getAsJsonObject("apps").getAsJsonObject("com.whatsapp")
        .addProperty("layout_dump", false);
    describe(devices);

    String output = runFpts("--skip-precheck", "--devices=FPTS0001", "--logfile=" + folder.getRoot());

    assertTrue(output, output.contains("Error while getting layout dump for com.whatsapp"));
  }
}
