/*
 * Parser output holding the produced lines; the no-argument form uses Collections.emptyList, which
 * rejects changes.
 */
package com.belnevio.reader.lib.model;

import java.util.Collections;
import java.util.List;

public class LineParserResult {
    private final List<AbsLine> lineList;

    public LineParserResult() {
        this(Collections.emptyList());
    }

    public LineParserResult(List<AbsLine> lineList) {
        this.lineList = lineList;
    }

    public List<AbsLine> getLineList() {
        return lineList;
    }
}
