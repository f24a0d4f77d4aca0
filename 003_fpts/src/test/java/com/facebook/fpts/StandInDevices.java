package com.facebook.fpts;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes the devices that the stand-in adb (stubs/adb, on the tests' PATH) plays, and runs FPTS
 * against them.
 */
public class StandInDevices {
  // Named to the stand-in by FPTS_ADB_DEVICES in the surefire settings.
  private static final File DESCRIPTION = new File(System.getenv("FPTS_ADB_DEVICES"));

  /**
   * The devices of stubs/devices.example.json by serial, to change before describe.
   */
  public static JsonObject example() throws IOException {
    // Paths are relative to the working directory, with the stubs one level up.
    String json = new String(Files.readAllBytes(Paths.get("../stubs/devices.example.json")));
    return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("devices");
  }

  /**
   * Writes the description, starts every device afresh and puts the helper placeholder beside the
   * classes, where FPTS looks for it.
   */
  public static void describe(JsonObject devices) throws IOException {
    // Same shape as devices.example.json, with the devices under "devices".
    JsonObject root = new JsonObject();
    root.add("devices", devices);
    Files.write(DESCRIPTION.toPath(), root.toString().getBytes());
    Files.deleteIfExists(Paths.get(DESCRIPTION + ".state"));
    // Replaces any placeholder left from an earlier test.
    Files.copy(Paths.get("../stubs/fptshelper.apk"), Paths.get("target/fptshelper.apk"),
        StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Runs FPTS.main and returns what it printed, error output included.
   */
  public static String runFpts(String... args) {
    return capture(() -> FPTS.main(args));
  }

  /**
   * Runs the program and returns what it printed, error output included.
   */
  public static String capture(Runnable program) {
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // One auto-flushing stream takes both outputs, so they interleave in the order written.
    PrintStream capture = new PrintStream(buffer, true);
    System.setOut(capture);
    System.setErr(capture);
    try {
      program.run();
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return buffer.toString();
  }

  /**
   * Returns the one report in folder for the model, e.g. "Phone-One", with the extension.
   */
  public static File report(File folder, String model, String extension) {
    // Exactly one match is required; listFiles gives null for a missing folder.
    File[] files = folder.listFiles((dir, name) -> name.contains(model) && name.endsWith(extension));
    if (files == null || files.length != 1) {
      throw new AssertionError("no single " + model + extension + " report in " + folder);
    }
    return files[0];
  }

  /**
   * Reads a text log's key=value lines.
   */
  public static Map<String, String> readLog(File log) throws IOException {
    Map<String, String> values = new HashMap<>();
    for (String line : Files.readAllLines(log.toPath())) {
      // The limit of 2 keeps any '=' in the value; a line without '=' maps to "", and a repeated
      // key keeps its last value.
      String[] keyValue = line.split("=", 2);
      values.put(keyValue[0], keyValue.length == 2 ? keyValue[1] : "");
    }
    return values;
  }
}
