/*
 * Span kinds for a text line; overloads without a span use DEFAULT.
 */
package com.facebook.fpts.common.report.html.text;

public enum TableTextLineSpan {
    DEFAULT, HIGHLIGHT, FILE;

    @Override
    public String toString() {
        return name();
    }
}
