/*
 * An immutable pair of chapter id and chapter name; both are set once in the constructor and only
 * read afterwards.
 */
package com.belnevio.reader.lib.model;

/**
 * One entry of a book's chapter index: the chapter id and its name.
 */
public class IndexData {
    private final String id;
    private final String name;

    public IndexData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
