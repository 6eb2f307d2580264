/*
 * Factory pairing an AbsSpan subclass, reported by getType, with creation of new span instances.
 */
package com.belnevio.reader.lib.marking.model;

public interface SpanCreator {

    Class<? extends AbsSpan> getType();
    AbsSpan createSpan();
}
