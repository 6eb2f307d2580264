/*
 * Applies an enter transition after creation and an exit transition after finish, both chosen by
 * activityTransType, unless the intent's "delay_override_activity_trans" extra is true.
 */
package com.bytedance.android.gaia.activity;

import android.os.Bundle;

import com.bytedance.android.gaia.activity.slideback.AbsSlideBackActivity;

import unnamed.ActivityTransitions;

public class SSActivity extends AbsSlideBackActivity {
    protected int activityTransType = 0;

    protected boolean delayOverrideTrans = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Slide-back starts off; subclasses such as BaseActivity may enable it after
        // super.onCreate.
        setSlideBackEnabled(false);
        super.onCreate(savedInstanceState);

        delayOverrideTrans = getIntent().getBooleanExtra("delay_override_activity_trans", false);
        // A non-zero type preset by a subclass wins; only zero falls back to the intent's
        // "activity_trans_type", which defaults to 0.
        if (activityTransType == 0) {
            activityTransType = getIntent().getIntExtra("activity_trans_type", 0);
        }

        if(!delayOverrideTrans) {
            ActivityTransitions.applyEnterTransition(this, activityTransType);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if(!delayOverrideTrans) {
            ActivityTransitions.applyExitTransition(this, activityTransType);
        }
    }

}
