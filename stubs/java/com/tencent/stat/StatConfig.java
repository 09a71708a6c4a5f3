/*
 * Stand-in for the statistics service's SDK settings (not served, not rebuilt): logs the setting.
 */
package com.tencent.stat;

import android.util.Log;

/**
 * Stores nothing, so the flag changes no later behaviour.
 */
public class StatConfig {
    public static void setDebugEnable(boolean enable) {
        Log.i("StatConfig", "debug=" + enable);
    }
}
