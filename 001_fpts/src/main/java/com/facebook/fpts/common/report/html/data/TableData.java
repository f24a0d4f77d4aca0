/*
 * A DATA row: one titled cell followed by a list of detail cells. Its constructor is
 * package-private, and TableDataBuilder calls it with an immutable copy of the details.
 */
package com.facebook.fpts.common.report.html.data;

import com.facebook.fpts.common.report.html.TableRowItem;
import com.facebook.fpts.common.report.html.TableRowType;

import java.util.List;

public class TableData extends TableRowItem {
    private final TableDataTitle title;
    private final List<TableDataDetail> details;

    TableData(TableDataTitle title, List<TableDataDetail> details) {
        super(TableRowType.DATA);
        this.title = title;
        this.details = details;
    }

    public List<TableDataDetail> getDetails() {
        return details;
    }

    public TableDataTitle getTitle() {
        return title;
    }
}
