/*
 * Base type for marking spans: a character style that also implements ClickableState.
 */
package com.belnevio.reader.lib.marking.model;

import android.text.style.CharacterStyle;

import unnamed.ClickableState;

public abstract class AbsSpan extends CharacterStyle implements ClickableState {
}
