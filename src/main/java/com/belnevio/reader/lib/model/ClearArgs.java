/*
 * Clear request carrying ids to exclude; the no-argument form uses an empty array rather than
 * null.
 */
package com.belnevio.reader.lib.model;

import java.util.Arrays;

public class ClearArgs {
    private final String[] excludeIds;

    public ClearArgs() {
        this(new String[0]);
    }

    public ClearArgs(String[] excludeIds) {
        this.excludeIds = excludeIds;
    }

    /**
     * Returns the stored array itself, so changes made by callers are seen here.
     */
    public String[] getExcludeIds() {
        return excludeIds;
    }

    @Override
    public String toString() {
        return "ClearArgs{" +
                "excludeIds=" + Arrays.toString(excludeIds) +
                '}';
    }
}
