/*
 * Immutable pair of a reader client and a string id.
 */
package com.belnevio.reader.lib.model;

import unnamed.ReaderClient;

public class DataProviderArgs {
    private final ReaderClient readerClient;
    private final String id;

    public DataProviderArgs(ReaderClient readerClient, String id) {
        this.readerClient = readerClient;
        this.id = id;
    }

    public ReaderClient getReaderClient() {
        return readerClient;
    }

    public String getId() {
        return id;
    }
}
