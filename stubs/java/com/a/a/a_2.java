/*
 * Stand-in for the status-bar tint class that StatusBarUtils names: hands on to the served
 * SystemBarTintManager.
 */
package com.a.a;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class a_2 {
    private final SystemBarTintManager manager;

    public a_2(Activity activity) {
        manager = new SystemBarTintManager(activity);
    }

    /** Turns the status-bar tint on or off. */
    public void a(boolean enabled) {
        manager.setStatusBarTintEnabled(enabled);
    }

    /** Sets the status-bar tint colour (an ARGB value). */
    public void a(int color) {
        manager.setStatusBarTintColor(color);
    }
}
