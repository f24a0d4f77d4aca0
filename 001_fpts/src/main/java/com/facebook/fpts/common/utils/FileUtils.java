package com.facebook.fpts.common.utils;

import java.io.File;

/**
 * Folder helpers for the report writers.
 */
public class FileUtils {

  /**
   * Creates the folder and its parents if needed, and returns whether it exists afterwards.
   */
  public static boolean ensureDirectoryExist(File directory) {
    // mkdirs returns false for a folder that already exists, so isDirectory is asked first.
    return directory.isDirectory() || directory.mkdirs();
  }

  /**
   * Removes the folder with everything in it; a missing folder is left as it is.
   */
  public static void deleteDirectory(File directory) {
    // Null for a plain file or a missing path, which ends the recursion there.
    File[] children = directory.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteDirectory(child);
      }
    }
    directory.delete();
  }
}
