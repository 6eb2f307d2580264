/*
 * Bundles the reader client, an array of PageData and the frame change type. All three are final
 * and returned as given, the array without copying.
 */
package com.belnevio.reader.lib.model;

import unnamed.ReaderClient;
import unnamed.ReaderEvents;

public class InterceptArgs {
    private final ReaderClient readerClient;
    private final PageData[] dataArray;
    private final ReaderEvents.ChangeType frameChangeType;

    public InterceptArgs(ReaderClient readerClient, PageData[] dataArray, ReaderEvents.ChangeType frameChangeType) {
        this.readerClient = readerClient;
        this.dataArray = dataArray;
        this.frameChangeType = frameChangeType;
    }

    public ReaderClient getReaderClient() {
        return readerClient;
    }

    public PageData[] getDataArray() {
        return dataArray;
    }

    public ReaderEvents.ChangeType getFrameChangeType() {
        return frameChangeType;
    }
}
