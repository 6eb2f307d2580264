/*
 * Sets a title-bar layout as content in onCreate, by default R.layout.fragment_activity or
 * whatever getLayoutId returns, then looks up the root, title bar, night-mode overlay and the
 * title bar's back, right-text and title views. The back view calls onBackClicked, and slide-back
 * follows hasTitleBar.
 */
package com.bytedance.android.gaia.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quickapp.zuikan.R;

public class BaseActivity extends SSActivity {
    protected ViewGroup titleBar;
    protected TextView rightTextView;
    protected TextView backView;
    protected TextView titleView;

    protected View rootView;
    protected View nightModeOverlay;

    protected int getLayoutId() {
        return R.layout.fragment_activity;
    }

    /**
     * Writes only to the title view without calling super; before initViews runs, or without a
     * title view, the call does nothing.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Features are requested after super.onCreate but before setContentView, which window features
     * need; if the layout resource is missing the activity finishes and initViews never runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestFeatures();
        try {
            setContentView(getLayoutId());
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
            finish();
            return;
        }
        initViews();
    }

    /**
     * Turns slide-back back on, after SSActivity.onCreate switched it off, whenever hasTitleBar
     * returns true.
     */
    protected void requestFeatures() {
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setSlideBackEnabled(hasTitleBar());
    }

    protected void initViews() {
        rootView = findViewById(R.id.root_view);
        titleBar = (ViewGroup) findViewById(R.id.title_bar);
        nightModeOverlay = findViewById(R.id.night_mode_overlay);

        if (titleBar != null) {
            backView = titleBar.findViewById(R.id.back);
            rightTextView = titleBar.findViewById(R.id.right_text);
            titleView = titleBar.findViewById(R.id.title);
        }

        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }
    }

    protected void onBackClicked() {
        onBackPressed();
    }

    protected boolean hasTitleBar() {
        return true;
    }
}
