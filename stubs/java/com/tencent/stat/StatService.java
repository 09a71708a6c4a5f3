/*
 * Stand-in for the statistics service's SDK, which no registry serves and which is not rebuilt
 * here: it only logs what the app hands it.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

/**
 * Keeps no state and never throws, though startStatService declares MtaSDkException.
 */
public class StatService {
    private static final String TAG = "StatService";

    public static void startStatService(Context context, String appKey, String version) throws MtaSDkException {
        Log.i(TAG, "start appKey=" + appKey + " sdkVersion=" + version);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
