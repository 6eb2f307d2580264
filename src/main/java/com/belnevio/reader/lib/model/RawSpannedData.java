/*
 * Raw input whose text is a SpannableStringBuilder, stored in the inherited text field.
 */
package com.belnevio.reader.lib.model;

import android.text.SpannableStringBuilder;

public class RawSpannedData extends AbsRawData<SpannableStringBuilder> {

    public RawSpannedData(SpannableStringBuilder text) {
        this.text = text;
    }

}
