/*
 * Styles for detail cells; addDetail without a style uses DEFAULT.
 */
package com.facebook.fpts.common.report.html.data;

public enum TableDataDetailStyle {
    DEFAULT, NA;

    @Override
    public String toString() {
        return name();
    }
}
