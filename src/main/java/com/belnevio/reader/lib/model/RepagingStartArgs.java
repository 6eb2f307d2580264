/*
 * Carries the change type that triggered a full repaging. The type can be replaced after
 * construction through setType.
 */
package com.belnevio.reader.lib.model;

import unnamed.ReaderEvents;

/**
 * 整体重新分页
 */
public class RepagingStartArgs {

    private ReaderEvents.ChangeType type;

    public RepagingStartArgs(ReaderEvents.ChangeType type) {
        this.type = type;
    }

    public ReaderEvents.ChangeType getType() {
        return type;
    }

    public void setType(ReaderEvents.ChangeType type) {
        this.type = type;
    }
}
