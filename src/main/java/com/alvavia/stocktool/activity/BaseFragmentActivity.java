/*
 * Gives fragment-hosting activities the same creation order as BaseActivity (platform onCreate,
 * then initContent, then the status bar tint) and a short way to reach the support fragment
 * manager.
 */
package com.alvavia.stocktool.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.alvavia.stocktool.util.StatusBarUtils;

/**
 * Base of the activities that hold support fragments: the same as BaseActivity over
 * FragmentActivity.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this);
    }

    public abstract void initContent(Bundle savedInstanceState);

    /**
     * Returns the support library's fragment manager, the one that holds support fragments, not
     * the platform's.
     */
    public FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }
}
