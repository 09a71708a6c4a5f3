/*
 * Colours an activity's status bar. On API 19 and above the window's status bar is first made
 * translucent, then SystemBarTintManager draws a tint behind it. The tint is the default blue or a
 * colour passed as a resource id. Both public methods take the same steps and differ only in where
 * the colour comes from.
 */
package com.alvavia.stocktool.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.alvavia.stocktool.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarUtils {
    public static void setStatusBarColor(Activity context) {
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(context, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(context);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(context.getResources().getColor(R.color.blue_61a8ff));
    }

    public static void setStatusBarColor(Activity context, int color) {
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(context, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(context);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // color must be a colour resource id, not an ARGB value, because it is resolved through
        // getColor.
        tintManager.setStatusBarTintColor(context.getResources().getColor(color));
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity context, boolean on) {
        Window win = context.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the window's other flags as
        // they were; setAttributes applies the changed attributes.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
