/*
 * One line of cell text with its mark, LINE or LIST style, span and string. Only classes in the
 * text package can construct it, and nothing can change it once built.
 */
package com.facebook.fpts.common.report.html.text;

public class TableTextLine {
    private final TableTextLineMark mark;
    private final TableTextLineStyle style;
    private final TableTextLineSpan span;
    private final String text;

    TableTextLine(TableTextLineMark mark, TableTextLineStyle style, TableTextLineSpan span, String text) {
        this.mark = mark;
        this.style = style;
        this.span = span;
        this.text = text;
    }

    public TableTextLineMark getMark() {
        return mark;
    }

    public TableTextLineStyle getStyle() {
        return style;
    }

    public TableTextLineSpan getSpan() {
        return span;
    }

    public String getText() {
        return text;
    }
}
