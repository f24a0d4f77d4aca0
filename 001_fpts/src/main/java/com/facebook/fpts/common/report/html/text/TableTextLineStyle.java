/*
 * Line kinds set by TableTextBuilder: LINE from addLine and singleLine, LIST from addList.
 */
package com.facebook.fpts.common.report.html.text;

enum TableTextLineStyle {
    LINE, LIST;

    @Override
    public String toString() {
        return name();
    }
}
