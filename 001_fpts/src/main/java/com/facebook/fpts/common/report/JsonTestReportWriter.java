/*
 * Holds a test's name, time, log entries and typed table rows in memory until JsonReportImpl.write
 * saves them. Its fields are package-private so write reads them directly.
 */
package com.facebook.fpts.common.report;

import com.facebook.fpts.common.report.html.TableRowItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonTestReportWriter {
    final String name;
    final long time;
    final Map<String, String> log;
    final List<TableRowItem> tableRows;

    public JsonTestReportWriter(String name, long time) {
        this.name = name;
        this.time = time;
        this.log = new HashMap<>();
        this.tableRows = new ArrayList<>();
    }

    /**
     * An absent key, or one stored with a null value, reads as an empty string rather than null.
     */
    public String getLog(String key) {
        String value = log.get(key);
        return value == null ? "" : value;
    }

    public void putLog(String key, String value) {
        this.log.put(key, value);
    }

    public void addTableRowItem(TableRowItem item) {
        this.tableRows.add(item);
    }
}
