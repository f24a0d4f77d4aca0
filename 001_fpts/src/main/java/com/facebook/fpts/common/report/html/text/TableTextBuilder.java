/*
 * Builds TableText cell contents line by line. The addLine and addList overloads fill in NONE for
 * a missing mark and DEFAULT for a missing span. They differ only in tagging the line LINE or
 * LIST. All of them go through the private add, which appends in call order. The singleLine
 * helpers build a one-line LINE text in a single call.
 */
package com.facebook.fpts.common.report.html.text;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class TableTextBuilder {
    public static TableTextBuilder of() {
        return new TableTextBuilder();
    }

    public static TableText singleLine(String text) {
        return singleLine(TableTextLineMark.NONE, TableTextLineSpan.DEFAULT, text);
    }

    public static TableText singleLine(TableTextLineMark mark, String text) {
        return singleLine(mark, TableTextLineSpan.DEFAULT, text);
    }

    public static TableText singleLine(TableTextLineSpan span, String text) {
        return singleLine(TableTextLineMark.NONE, span, text);
    }

    /**
     * Uses a fresh builder, so the result holds exactly one line: singleLine("ok") yields one LINE
     * with mark NONE and span DEFAULT.
     */
    public static TableText singleLine(TableTextLineMark mark, TableTextLineSpan span, String text) {
        return TableTextBuilder.of().add(mark, TableTextLineStyle.LINE, span, text).build();
    }


    private final List<TableTextLine> lines = new ArrayList<>();

    private TableTextBuilder() {

    }

    /**
     * Counts the lines added so far on this builder; it is zero before any add and is not reset by
     * build.
     */
    public int lines() {
        return lines.size();
    }

    public TableTextBuilder addLine(String text) {
        return addLine(TableTextLineMark.NONE, TableTextLineSpan.DEFAULT, text);
    }

    public TableTextBuilder addLine(TableTextLineMark mark, String text) {
        return addLine(mark, TableTextLineSpan.DEFAULT, text);
    }

    public TableTextBuilder addLine(TableTextLineSpan span, String text) {
        return addLine(TableTextLineMark.NONE, span, text);
    }

    public TableTextBuilder addLine(TableTextLineMark mark, TableTextLineSpan span, String text) {
        return add(mark, TableTextLineStyle.LINE, span, text);
    }

    /**
     * Differs from addLine only in the LIST style; the mark and span defaults are the same.
     */
    public TableTextBuilder addList(String text) {
        return addList(TableTextLineMark.NONE, TableTextLineSpan.DEFAULT, text);
    }

    public TableTextBuilder addList(TableTextLineMark mark, String text) {
        return addList(mark, TableTextLineSpan.DEFAULT, text);
    }

    public TableTextBuilder addList(TableTextLineSpan span, String text) {
        return addList(TableTextLineMark.NONE, span, text);
    }

    public TableTextBuilder addList(TableTextLineMark mark, TableTextLineSpan span, String text) {
        return add(mark, TableTextLineStyle.LIST, span, text);
    }

    /**
     * Every public adder ends here, so each call appends one new TableTextLine and returns this
     * builder for chaining.
     */
    private TableTextBuilder add(TableTextLineMark mark, TableTextLineStyle style, TableTextLineSpan span, String text) {
        this.lines.add(new TableTextLine(mark, style, span, text));
        return this;
    }

    public TableText build() {
        // The immutable copy means texts already built keep their lines even if the builder is
        // used again afterwards.
        return new TableText(ImmutableList.copyOf(this.lines));
    }
}
