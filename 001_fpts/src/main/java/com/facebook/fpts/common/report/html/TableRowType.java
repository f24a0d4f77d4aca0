/*
 * Row kinds: TableHeader rows are HEADER and TableData rows are DATA.
 */
package com.facebook.fpts.common.report.html;

public enum TableRowType {
    HEADER,
    DATA;

    @Override
    public String toString() {
        return name();
    }
}
