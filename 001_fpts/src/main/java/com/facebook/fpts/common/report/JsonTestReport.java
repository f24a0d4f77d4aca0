/*
 * Data shape that Gson writes to and reads from each report file: a name, a time, a string log and
 * table rows already serialized as JSON strings. The getters return the live collections, which
 * JsonReportImpl.write fills in place.
 */
package com.facebook.fpts.common.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonTestReport {
    String name;
    long time;
    Map<String, String> log;
    List<String> tableRows;

    JsonTestReport(String name, long time) {
        this.name = name;
        this.time = time;
        this.log = new HashMap<>();
        this.tableRows = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public Map<String, String> getLog() {
        return log;
    }

    public List<String> getTableRows() {
        return tableRows;
    }
}
