package com.facebook.fpts.adb;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs one command line, such as "adb devices", and collects what it prints.
 */
public class ExecAdbCommand {
  private final String[] args;

  public ExecAdbCommand(String... args) {
    this.args = args;
  }

  /**
   * Returns the output lines, error output included; a command that cannot be started gives an
   * empty list.
   */
  public ImmutableList<String> getOutput() {
    try {
      // Error output joins the same stream, so one reader drains both and neither pipe can fill
      // and block the command.
      Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
      ImmutableList<String> output = AdbConnection.read(new InputStreamReader(process.getInputStream()));
      process.waitFor();
      return output;
    } catch (IOException e) {
      return ImmutableList.of();
    } catch (InterruptedException e) {
      // Restores the interrupt flag so the caller still sees it.
      Thread.currentThread().interrupt();
      return ImmutableList.of();
    }
  }
}
