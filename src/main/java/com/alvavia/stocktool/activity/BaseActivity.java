/*
 * Gives every plain activity one creation order: the platform's onCreate first, then the
 * subclass's initContent to build the screen, then the status bar tint, which comes after the
 * content exists.
 */
package com.alvavia.stocktool.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alvavia.stocktool.util.StatusBarUtils;

/**
 * Base of the plain activities: subclasses build their screen in initContent, and every screen's
 * status bar is tinted.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this);
    }

    /**
     * Called once from each onCreate, before the tint, with the saved state, which is null on a
     * first launch.
     */
    public abstract void initContent(Bundle savedInstanceState);
}
