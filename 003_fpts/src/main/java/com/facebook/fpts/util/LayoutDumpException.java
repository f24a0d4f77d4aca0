/*
 * Thrown when an app settings layout dump comes back null or empty.
 */
package com.facebook.fpts.util;

public class LayoutDumpException extends Exception {
    public LayoutDumpException(String message) {
        super(message);
    }
}
