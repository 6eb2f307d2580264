/*
 * Makes the presenter once in onCreate, then forwards resume, pause and destroy to it, each call
 * coming after the activity's own super call. createPresenter may return null, and every forward
 * is then skipped.
 */
package com.bytedance.frameworks.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.BasePresenter;

/**
 * Activity that hands its lifecycle to a presenter made by createPresenter in onCreate.
 */
public abstract class AbsMvpActivity<P extends BasePresenter> extends AppCompatActivity {
    private P presenter;

    protected abstract P createPresenter(Context context);

    /**
     * Returns null before onCreate has run, and also when createPresenter returned null.
     */
    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made after super.onCreate, then given the launch intent's extras (null when the intent
        // has none) together with the saved state.
        presenter = createPresenter(this);
        if (presenter != null) {
            presenter.onCreate(getIntent().getExtras(), savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
