/*
 * A HEADER row: styled text spanning colSpan columns. TableHeaderBuilder creates it with a default
 * span of 2 and a style set by the factory used. The constructor stores the span as given, so zero
 * or negative values pass through unchanged.
 */
package com.facebook.fpts.common.report.html.header;

import com.facebook.fpts.common.report.html.TableRowItem;
import com.facebook.fpts.common.report.html.TableRowType;
import com.facebook.fpts.common.report.html.text.TableText;

public class TableHeader extends TableRowItem {
    private final TableHeaderStyle style;
    private final int colSpan;
    private final TableText text;

    TableHeader(TableHeaderStyle style, int colSpan, TableText text) {
        super(TableRowType.HEADER);
        this.style = style;
        this.colSpan = colSpan;
        this.text = text;
    }

    public TableHeaderStyle getStyle() {
        return style;
    }

    public int getColSpan() {
        return colSpan;
    }

    public TableText getText() {
        return text;
    }
}
