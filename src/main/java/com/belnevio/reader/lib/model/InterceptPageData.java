/*
 * A page built from given lines that also links to its neighbouring pages and carries an int
 * status. Both constructors copy the lines into a fresh ArrayList, so the page's list is resizable
 * and separate from the caller's list. The single-line form first wraps the line in an immutable
 * singleton list. The index passed to PageData is always 0, and shouldBeKeepInProgress reports
 * false.
 */
package com.belnevio.reader.lib.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterceptPageData extends PageData {
    private int status;
    private PageData next;
    private PageData previous;

    public InterceptPageData(final AbsLine line, final PageData previous,
                             final PageData next) {
        this(Collections.singletonList(line), previous, next);
    }

    public InterceptPageData(final List<AbsLine> lines, final PageData previous,
                             final PageData next) {
        // The copy matters because the single-line constructor passes Collections.singletonList,
        // which cannot be modified.
        super(0, createList(lines));
        this.previous = previous;
        this.next = next;
    }

    private static List<AbsLine> createList(List<AbsLine> lines) {
        final List<AbsLine> result = new ArrayList<>(lines.size());
        result.addAll(lines);
        return result;
    }

    public PageData getPrevious() {
        return previous;
    }

    public PageData getNext() {
        return next;
    }

    public void setNext(PageData next) {
        this.next = next;
    }

    public void setPrevious(PageData previous) {
        this.previous = previous;
    }

    @Override
    public boolean shouldBeKeepInProgress() {
        return false;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private static List<AbsLine> createSingletonList(AbsLine line) {
        final List<AbsLine> result = new ArrayList<>(1);
        result.add(line);
        return result;
    }
}
