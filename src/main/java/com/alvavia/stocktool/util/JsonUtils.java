/*
 * Reads the code and msg fields of a JSON response string. Malformed JSON or missing fields are
 * only printed, and the default value is returned.
 */
package com.alvavia.stocktool.util;

import android.content.Context;

import com.alvavia.stocktool.application.AppApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Returns 0 when parsing fails or code is absent.
     */
    public static int getCode(Context context, String json) {
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getErrorMessage(String json) {
        String msg = "请求失败,请重试！";
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");
            // A 401 code clears the shared consumer's name and keeps the generic message; any
            // other code returns the server's msg field.
            switch (code) {
                case 401:
                    AppApplication.consumer.setName("");
                    break;
                default:
                    msg = jsonObject.getString("msg");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

}
