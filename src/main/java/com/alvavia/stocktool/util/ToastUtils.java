/*
 * Shows short toasts through one reused Toast, so a new message replaces the text of the current
 * toast instead of queueing another. Null or empty messages are ignored.
 */
package com.alvavia.stocktool.util;

import android.widget.Toast;

import com.alvavia.stocktool.application.AppApplication;

public class ToastUtils {

    private static Toast toast = null;

    public static void show(String oMsg) {
        if (oMsg == null || oMsg.length() < 1) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(AppApplication.appContext, oMsg,
                    Toast.LENGTH_SHORT);
        } else {
            toast.setText(oMsg);
        }
        toast.show();
    }
}
