/*
 * Builds TableHeader rows. The three factories differ only in their starting style: of gives
 * DEFAULT, ofTarget gives TARGET and ofType gives TYPE. colSpan and style can then override the
 * span and style before build. Each build call makes a new header from the current settings, so
 * one builder can produce several headers.
 */
package com.facebook.fpts.common.report.html.header;

import com.facebook.fpts.common.report.html.text.TableText;

public class TableHeaderBuilder {
    public static TableHeaderBuilder of(TableText text) {
        return new TableHeaderBuilder(text, TableHeaderStyle.DEFAULT);
    }

    public static TableHeaderBuilder ofTarget(TableText text) {
        return new TableHeaderBuilder(text, TableHeaderStyle.TARGET);
    }

    public static TableHeaderBuilder ofType(TableText text) {
        return new TableHeaderBuilder(text, TableHeaderStyle.TYPE);
    }

    private final TableText text;
    private TableHeaderStyle style;
    /**
     * Headers span two columns unless colSpan is called: of(text).build() gives 2, while
     * of(text).colSpan(3).build() gives 3.
     */
    private int colSpan = 2;

    private TableHeaderBuilder(TableText text, TableHeaderStyle style) {
        this.text = text;
        this.style = style;
    }

    public TableHeaderBuilder colSpan(int colSpan) {
        this.colSpan = colSpan;
        return this;
    }

    /**
     * Replaces whatever style the factory set.
     */
    public TableHeaderBuilder style(TableHeaderStyle style) {
        this.style = style;
        return this;
    }

    public TableHeader build() {
        return new TableHeader(this.style, this.colSpan, this.text);
    }
}
