/*
 * Drives an in-app upgrade. showUpdateDialog offers the new version; confirming starts an
 * ApkDownloader on the shared pool, and a progress dialog follows its callbacks. On success, the
 * APK's package name and signatures are checked against the installed app before the system
 * installer opens. The manager is the downloader's listener, and the downloader field holds the
 * active job until cancelDownload or onError clears it.
 */
package com.alvavia.stocktool.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.alvavia.stocktool.R;
import com.alvavia.stocktool.application.AppApplication;
import com.alvavia.stocktool.bean.PageRequest;
import com.alvavia.stocktool.customview.dialog.ConfirmDialog;
import com.alvavia.stocktool.customview.dialog.DownloadProgressDialog;

import java.io.File;
import java.util.Arrays;

public class UpdateManager implements ApkDownloader.DownloadListener {
    private Context context;
    private ApkDownloader downloader;
    private ConfirmDialog confirmDialog;
    private DownloadProgressDialog progressDialog;
    private PageRequest versionInfo;
    public UpdateManager(Context context){
        this.context = context;
    }

    /**
     * forcedUpgrade 0 shows a two-button dialog that can be declined, 1 shows a single-button
     * dialog, and any other value shows nothing.
     */
    public void showUpdateDialog(final PageRequest versionInfo){
        if(versionInfo == null) return;
        this.versionInfo = versionInfo;
        //基本功能提示升级
        if(versionInfo.getForcedUpgrade() == 0){
            // The dialog is built once and then reused, so whichever constructor ran on the first
            // call stays in effect for later calls.
            if(confirmDialog == null) confirmDialog = new ConfirmDialog(context);
            confirmDialog.setMessageText(versionInfo.getUpgradePoint());
            confirmDialog.setTitleText("发现新版本");
            confirmDialog.setConfirmText("立即更新");
            confirmDialog.setConfirmTextColor(R.color.green_1ecc9d);
            confirmDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.cancel();
                    startDownload(versionInfo.getApkUrl());
                }
            });
            confirmDialog.setCancelText("暂不升级");
            confirmDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.cancel();
                }
            });
            confirmDialog.show();
        }
        //强制升级
        else if(versionInfo.getForcedUpgrade() == 1){
            if(confirmDialog == null) confirmDialog = new ConfirmDialog(context,true,1);
            confirmDialog.setSingleModeMessage(versionInfo.getUpgradePoint());
            confirmDialog.setTitleText("发现新版本");
            confirmDialog.setSingleButtonText("立即更新");
            confirmDialog.setSingleButtonTextColor(R.color.green_1ecc9d);
            confirmDialog.setSingleButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.cancel();
                    startDownload(versionInfo.getApkUrl());
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Runs on the caller's thread, which constructs the ApkDownloader and so its Handler; download
     * callbacks come back on this thread.
     */
    private void startDownload(String url){
        String apkPath = getApkPath();
        if(apkPath == null) {
            ToastUtils.show("SD卡异常导致下载失败！");
            return;
        }
        // A new downloader is made for each attempt and handed to the shared five-thread pool.
        downloader = new ApkDownloader(url,apkPath);
        downloader.setListener(this);
        AppApplication.threadPool.execute(downloader);

        // Set up only once. The third setup argument is true when forcedUpgrade is 0 and false
        // when it is 1, taken from versionInfo when the dialog is first created.
        if(progressDialog == null) {
            progressDialog = new DownloadProgressDialog(context);
            if(versionInfo.getForcedUpgrade() == 0) {
                progressDialog.setup("更新中...", "取消更新", true);
            }else if(versionInfo.getForcedUpgrade() == 1) {
                progressDialog.setup("更新中...", "取消更新", false);
            }
            progressDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the worker loop through its volatile flag; cancelDownload then drops
                    // the Handler's queued messages and clears the reference.
                    progressDialog.dismiss();
                    downloader.cancel();
                    cancelDownload();
                }
            });
        }
        // Reset on every start, since the dialog object is reused between attempts.
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    /**
     * Returns null when external storage is not mounted, and startDownload reports that with a
     * toast. Otherwise it returns a fixed file name in the download folder, so each download
     * replaces the previous file.
     */
    private String getApkPath(){
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()); //判断sd卡是否存在
        String apkPath = null;
        if (sdCardExist){
            String savePath = Environment.getExternalStorageDirectory().getPath() + "/download/";
            File file = new File(savePath);
            if(!file.exists()){
                file.mkdir();
            }
            apkPath = savePath+ "NewVersion_acme.apk";
        }
        return apkPath;
    }

    /**
     * Drops the reference without calling release; after posting its error, the worker only closes
     * its streams and ends.
     */
    @Override
    public void onError(String errorMsg) {
        if(progressDialog != null)progressDialog.dismiss();
        ToastUtils.show(errorMsg);
        downloader = null;
    }

    @Override
    public void onProgress(int currentProgress) {
       if(progressDialog != null)progressDialog.setProgress(currentProgress);
    }

    /**
     * The job is released and cleared before installing, so a later startDownload starts with no
     * leftover downloader.
     */
    @Override
    public void onSuccess(String apkPath) {
        if(progressDialog != null) progressDialog.dismiss();
        cancelDownload();
        installApk(apkPath);
    }

    private void installApk(String apkPath){
        File file = new File(apkPath);
        if(file.exists()) {
            // An APK whose package name or signatures differ from the installed app is deleted
            // rather than installed; if the file is missing, nothing happens.
            if(!hasSameSignature(apkPath)) {
                file.delete();
                ToastUtils.show("安装包校验失败！");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The installer gets a file URI to the APK; FLAG_ACTIVITY_NEW_TASK lets this start
            // from a context that is not an activity.
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Arrays.equals requires the same signatures in the same order. An archive that cannot be
     * parsed, or that has no signatures, fails the check.
     */
    private boolean hasSameSignature(String apkPath){
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) return false;
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return context.getPackageName().equals(archiveInfo.packageName)
                    && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * release clears the Handler's queued messages before the reference is dropped.
     */
    public void cancelDownload(){
        if(downloader != null){
            downloader.release();
            downloader = null;
        }
    }
}
