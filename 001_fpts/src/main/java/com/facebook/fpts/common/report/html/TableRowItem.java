/*
 * Base for table rows; each subclass fixes its TableRowType in its constructor.
 */
package com.facebook.fpts.common.report.html;

public abstract class TableRowItem {
    TableRowType type;

    public TableRowItem(TableRowType type) {
        this.type = type;
    }

    public TableRowType getType() {
        return type;
    }
}
