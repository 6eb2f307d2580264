/*
 * Raw plain-text input tagged with a fixed textType; the two-argument constructor sets the id to
 * -1.
 */
package com.belnevio.reader.lib.model;

public class RawTextData extends AbsRawData<String> {

    public final int textType;

    public RawTextData(String text, int textType) {
        this(-1, text, textType);
    }

    public RawTextData(int id, String text, int textType) {
        this.id = id;
        this.text = text;
        this.textType = textType;
    }
}
