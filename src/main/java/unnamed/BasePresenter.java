/*
 * A base class whose lifecycle methods are all empty, so subclasses override only what they need.
 * It keeps the Context given at construction and hands it out through getContext.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Presenter of an AbsMvpActivity; the activity calls these from its own lifecycle.
 */
public class BasePresenter {
    private final Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void onCreate(Bundle extras, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
