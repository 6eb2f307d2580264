/*
 * Raw input unit: an int id with its text, which may be any CharSequence type.
 */
package com.belnevio.reader.lib.model;

public abstract class AbsRawData<T extends CharSequence> {
    public int id;
    public T text;
}
