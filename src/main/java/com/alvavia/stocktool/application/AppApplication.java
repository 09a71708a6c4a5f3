/*
 * Sets up process-wide state when the app starts. The statics are filled at class load, but
 * appContext is only set in onCreate, so helpers that read it (AppInfo, ToastUtils, DensityUtils)
 * work only after that. onCreate then starts the Fresco image library, pins the font scale and
 * starts the statistics service, and logs channel, package and version name.
 */
package com.alvavia.stocktool.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.alvavia.stocktool.util.AppInfo;
import com.alvavia.stocktool.util.LogUtils;
import com.alvavia.stocktool.bean.Consumer;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppApplication extends Application {

    public static Context appContext;
    public static Consumer consumer = new Consumer();
    private static String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
    public static String imageDir = externalStorageDir + "/acme/images/";
    /**
     * Shared pool of five worker threads; UpdateManager runs each ApkDownloader job on it.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(5);
    public static ArrayList<Activity> activities = new ArrayList<>();
    private String statAppKey = "YOUR_MTA_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        initLibraries();
        LogUtils.debug("test","渠道="+AppInfo.getChannel()+"--包名="+getPackageName()+
                                                                       "--版本="+AppInfo.getVersionName());
    }

    private void initLibraries() {
        // fresco图片库初始化
        Fresco.initialize(this);
        //解决字体大小
        Resources res = getResources();
        Configuration config = res.getConfiguration(); 	//获得设置对象
        DisplayMetrics dm = res.getDisplayMetrics(); 	//获得屏幕参数：主要是分辨率，像素等。
        // Forcing fontScale to 1 makes text ignore the user's system font-size setting;
        // updateConfiguration applies the change to this Resources instance.
        config.fontScale = 1;
        res.updateConfiguration(config, dm);
        try {
            // A failure to start the statistics SDK is only printed, so app startup carries on.
            StatService.startStatService(this, statAppKey, "3.3.1");
            StatConfig.setDebugEnable(true);
        } catch (MtaSDkException e) {
            e.printStackTrace();
        }
    }
}
