/*
 * Wraps Log.d and uses the tag "test" when none is given; the concatenation turns a null message
 * into "null".
 */
package com.alvavia.stocktool.util;

import android.util.Log;

public class LogUtils {
    public static void debug(String tag,String message){
        if(tag == null) {
            Log.d("test", "" + message);
        }else {
            Log.d(tag, "" + message);
        }
    }
}
