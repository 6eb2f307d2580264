/*
 * Immutable pair of a category's name and link, both fixed at construction and stored without a
 * null check.
 */
package com.bytedance.novel.data.item;

/**
 * A book category: its name and the link that opens it.
 */
public class CategorySchema {
    private final String name;
    private final String url;

    public CategorySchema(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
