/*
 * Static helpers that report network availability and package facts (version code, version name,
 * install channel). Each reads through AppApplication.appContext, so it works only after the
 * application's onCreate has run. Each package lookup falls back to a fixed default when
 * PackageManager throws NameNotFoundException.
 */
package com.alvavia.stocktool.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.alvavia.stocktool.application.AppApplication;

public class AppInfo {

    public static String devBaseUrl = "http://203.0.113.10:8888";
    public static String baseUrl = "http://api.example";

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) AppApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // unavailable.
        if (connectivity.getActiveNetworkInfo() != null) {
            return connectivity.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    //获取版本码
    public static int getVersionCode() {
        int result = 0;
        try {
            result = AppApplication.appContext.getPackageManager().getPackageInfo(AppApplication.appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    public static String getVersionName() {
        String result = "1.0.1";
        try {
            result = AppApplication.appContext.getPackageManager().getPackageInfo(AppApplication.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    public static String getChannel(){
        String appChannel = "baidu";
        try {
            ApplicationInfo appInfo = AppApplication.appContext.getPackageManager()
                    .getApplicationInfo(AppApplication.appContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Reads the InstallChannel meta-data entry; if the key is absent, Bundle.getString
            // returns null, which replaces the default.
            appChannel = appInfo.metaData.getString("InstallChannel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appChannel;
    }
}
