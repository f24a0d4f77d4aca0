/*
 * Runs the uploader's Main.main in the same JVM on a copy of the bundled sample log and checks
 * what it prints. The tests cover the help text, the checksum check of --verify-only, a missing
 * log, and a full upload to the report API script. The upload test hands the script's URL to Main
 * through the fpts.report_api_url system property.
 */
package com.facebook.fpts.uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Only System.out is captured. The old stream is put back in finally, so a throwing Main does
   * not leave later tests writing into the buffer.
   */
  private static String run(String... args) {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      Main.main(args);
    } finally {
      System.setOut(out);
    }
    return buffer.toString();
  }

  private File sampleLog() throws Exception {
    File log = new File(folder.getRoot(), "sample_fpts-log.txt");
    Files.copy(getClass().getResourceAsStream("/sample_fpts-log.txt"), log.toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    return log;
  }

  @Test
  public void helpPrintsUsage() {
    String output = run("--help");
    assertTrue(output, output.contains("Uploader2.6.1"));
    assertTrue(output, output.contains("java -jar fptsuploader.jar [options] [FILE]"));
  }

  @Test
  public void verifyOnlyAcceptsTheLogAndRejectsAChangedOne() throws Exception {
    File log = sampleLog();
    assertTrue(run("--verify-only", log.getPath()).contains("Checksum is correct"));

    // Flipping one value, FBT_1 from true to false, must make the stored checksum fail.
    String changed = new String(Files.readAllBytes(log.toPath())).replace("FBT_1=true", "FBT_1=false");
    Files.write(log.toPath(), changed.getBytes());
    assertTrue(run("--verify-only", log.getPath()).contains("Checksum is incorrect"));
  }

  @Test
  public void missingLogIsReported() {
    String output = run(new File(folder.getRoot(), "none.txt").getPath());
    assertTrue(output, output.contains("Could not find log file"));
  }

  @Test
  public void uploadsTheLogToTheReportApi() throws Exception {
    File reports = folder.newFolder("reports");
    // The script is started from the stubs folder beside the working directory, and its error
    // output is discarded. The first line it prints is taken as the server URL, and readLine
    // blocks until that line appears.
    Process server = new ProcessBuilder("python3", "../stubs/report_api.py",
        "--dir", reports.getPath(), "--port", "0")
        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    try {
      String url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
      System.setProperty("fpts.report_api_url", url);
      File log = sampleLog();

      String output = run(log.getPath());

      assertTrue(output, output.contains("SERVER REPLIED:200"));
      assertTrue(output, output.contains("\"model\": \"Test Model\""));
      File[] stored = reports.listFiles();
      // Exactly one stored file, equal byte for byte to the log, shows the upload sent the file
      // unchanged.
      assertEquals(1, stored.length);
      assertArrayEquals(Files.readAllBytes(log.toPath()), Files.readAllBytes(stored[0].toPath()));
      // The upload log beside the classes gains a line for this log.
      List<String> uploads = Files.readAllLines(new File("target/fpts_upload_logs.txt").toPath());
      // Only the last line is checked, so lines left by earlier runs do not matter.
      assertTrue(uploads.get(uploads.size() - 1).startsWith(log.getCanonicalPath() + ", {"));
    } finally {
      System.clearProperty("fpts.report_api_url");
      server.destroy();
    }
  }
}
