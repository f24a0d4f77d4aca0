/*
 * Marks a text line can carry; overloads without a mark use NONE.
 */
package com.facebook.fpts.common.report.html.text;

public enum TableTextLineMark {
    NONE, GREEN_MARK, RED_CROSS, BELL_SLASH, INFO_MARK, WARNING_MARK;

    @Override
    public String toString() {
        return name();
    }
}
