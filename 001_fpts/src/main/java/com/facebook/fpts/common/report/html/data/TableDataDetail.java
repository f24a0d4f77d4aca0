/*
 * One detail cell of a DATA row, pairing a detail style with its text. TableDataBuilder.addDetail
 * creates it, and it cannot change afterwards.
 */
package com.facebook.fpts.common.report.html.data;

import com.facebook.fpts.common.report.html.text.TableText;

public class TableDataDetail {
    private final TableDataDetailStyle style;
    private final TableText text;

    TableDataDetail(TableDataDetailStyle style, TableText text) {
        this.style = style;
        this.text = text;
    }

    public TableDataDetailStyle getStyle() {
        return style;
    }

    public TableText getText() {
        return text;
    }
}
