/*
 * Title cell of a DATA row, pairing a title style with its text. TableDataBuilder creates it once
 * in of, and it cannot change afterwards.
 */
package com.facebook.fpts.common.report.html.data;

import com.facebook.fpts.common.report.html.text.TableText;

public class TableDataTitle {
    private final TableDataTitleStyle style;
    private final TableText text;

    TableDataTitle(TableDataTitleStyle style, TableText text) {
        this.style = style;
        this.text = text;
    }

    public TableDataTitleStyle getStyle() {
        return style;
    }

    public TableText getText() {
        return text;
    }
}
