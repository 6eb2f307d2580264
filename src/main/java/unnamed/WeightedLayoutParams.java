/*
 * Margin layout params that also carry a weight, read from android:layout_weight in XML, and two
 * lock flags for the parent to read. Only the XML constructor sets the weight. The other
 * constructors leave it 0 and both flags false.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class WeightedLayoutParams extends ViewGroup.MarginLayoutParams {
    private static final int[] WEIGHT_ATTRS = {
            android.R.attr.layout_weight
    };
    public boolean lockedLeft;
    public boolean lockedRight;
    public float weight = 0F;

    public WeightedLayoutParams() {
        super(MATCH_PARENT, MATCH_PARENT);
    }

    public WeightedLayoutParams(int w, int h) {
        super(w, h);
    }

    public WeightedLayoutParams(final Context c, final AttributeSet attrs) {
        super(c, attrs);
        // WEIGHT_ATTRS holds a single attribute, so index 0 is layout_weight, defaulting to 0.
        final TypedArray a = c.obtainStyledAttributes(attrs, WEIGHT_ATTRS);
        weight = a.getFloat(0, 0);
        a.recycle();
    }

    public WeightedLayoutParams(final ViewGroup.LayoutParams source) {
        super(source);
    }

    public WeightedLayoutParams(final ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
