/*
 * Text content of a cell as an ordered list of lines; TableTextBuilder passes it an immutable
 * list.
 */
package com.facebook.fpts.common.report.html.text;

import java.util.List;

public class TableText {
    private final List<TableTextLine> lines;

    TableText(List<TableTextLine> lines) {
        this.lines = lines;
    }

    public List<TableTextLine> getLines() {
        return lines;
    }
}
