/*
 * Header styles, one for each TableHeaderBuilder factory.
 */
package com.facebook.fpts.common.report.html.header;

public enum TableHeaderStyle {
    DEFAULT, TYPE, TARGET;

    @Override
    public String toString() {
        return name();
    }
}
