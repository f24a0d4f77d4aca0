/*
 * Assembles a TableData row. A static of call fixes the title and its style, and addDetail calls
 * then append detail cells in call order. build produces the row, and it can be called again to
 * make further rows from the same title and details.
 */
package com.facebook.fpts.common.report.html.data;

import com.facebook.fpts.common.report.html.text.TableText;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class TableDataBuilder {
    /**
     * The title style defaults to DEFAULT when none is given.
     */
    public static TableDataBuilder of(TableText title) {
        return TableDataBuilder.of(TableDataTitleStyle.DEFAULT, title);
    }

    public static TableDataBuilder of(TableDataTitleStyle style, TableText title) {
        return new TableDataBuilder(new TableDataTitle(style, title));
    }

    private final TableDataTitle title;
    private final List<TableDataDetail> details = new ArrayList<>();

    private TableDataBuilder(TableDataTitle title) {
        this.title = title;
    }

    public TableDataBuilder addDetail(TableText text) {
        return addDetail(TableDataDetailStyle.DEFAULT, text);
    }

    public TableDataBuilder addDetail(TableDataDetailStyle style, TableText text) {
        this.details.add(new TableDataDetail(style, text));
        return this;
    }

    public TableData build() {
        // ImmutableList.copyOf takes a snapshot, so later addDetail calls on this builder do not
        // change rows already built.
        return new TableData(this.title, ImmutableList.copyOf(this.details));
    }
}
