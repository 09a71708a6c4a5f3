/*
 * Downloads a URL with HTTP GET to a local file on whatever thread runs it, and reports progress,
 * completion or failure to a listener through a Handler. The worker loop writes the shared fields
 * progress and errorMessage, then posts a message id; the Handler reads those fields when it
 * handles the message, on its own looper thread. cancel flips a volatile flag that the loop checks
 * after each chunk, and release drops messages already queued.
 */
package com.alvavia.stocktool.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkDownloader implements Runnable {
    private String url;
    private String savePath;
    private int progress;
    private final int MSG_PROGRESS = 234343;
    private final int MSG_ERROR = 34543543;
    private final int MSG_FINISHED = 34543546;

    // Set by cancel on another thread than the one running the loop.
    private volatile boolean isDownloading = true;
    private DownloadListener listener;

    public interface DownloadListener {
        void onProgress(int currentProgress);

        void onError(String errorMsg);

        void onSuccess(String apkPath);
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs ApkDownloader; that thread needs a Looper, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if(listener != null) listener.onProgress(progress);
                    break;
                case MSG_ERROR:
                    if(listener != null) listener.onError(errorMessage);
                    break;
                case MSG_FINISHED:
                    if(listener != null) listener.onSuccess(savePath);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public ApkDownloader(String url,String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public void setListener(DownloadListener listener){
        this.listener = listener;
    }

    //下载取消
    public void cancel(){
        isDownloading = false;
    }

    /**
     * Overwritten with a more specific text just before MSG_ERROR is posted; the Handler reads it
     * later, so the listener gets the latest value.
     */
    private String errorMessage = "下载失败";
    @Override
    public void run() {
        long currentTimeMillis = System.currentTimeMillis();
        InputStream dataInputStream = null;
        FileOutputStream fileOutputStream = null;

        try{
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
            // Is -1 when the server sends no Content-Length, which keeps the computed percentage
            // at 0 below.
            int totalSize = connection.getContentLength();
            dataInputStream = connection.getInputStream();
            File file = new File(savePath);
            // Any earlier file at savePath is removed, so the write starts from an empty file.
            if(file.exists()) file.delete();
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer   = new byte[1024];
            int length      = -1;
            int lengthTotal = 0;

            do{
                length = dataInputStream.read(buffer);
                lengthTotal += Math.max(length, 0);
                // Percentage of Content-Length; 51200 of 204800 bytes gives 25. 0 when the
                // length is unknown (-1).
                int p = totalSize > 0 ? (int)(((float)lengthTotal / totalSize)*100) : 0;
                // Progress is only posted once 700 ms have passed since run started;
                // currentTimeMillis is never reset, so after that every chunk posts a message.
                if((System.currentTimeMillis() -currentTimeMillis >= 700)){
                    progress = p;//进度
                    if(handler != null) handler.sendEmptyMessage(MSG_PROGRESS);
                }
                // read returns -1 at end of stream; reaching it posts MSG_FINISHED and leaves the
                // loop. If cancel ran, the loop ends after the current chunk and no callback is
                // posted.
                if (length > 0) {
                    fileOutputStream.write(buffer, 0, length);
                } else {//下载完毕
                    if(handler != null) handler.sendEmptyMessage(MSG_FINISHED);
                    break;
                }
            }while (isDownloading);
        } catch (MalformedURLException e) {
            errorMessage = "下载地址无效！";
            if(handler != null) handler.sendEmptyMessage(MSG_ERROR);
            e.printStackTrace();
        } catch (Exception e) {
            errorMessage = "下载失败，请重试！";
            if(handler != null) handler.sendEmptyMessage(MSG_ERROR);
            e.printStackTrace();
        }

        // Reached on every path, whether the loop finished, was cancelled or threw, so both
        // streams get closed.
        try {
            if(fileOutputStream != null) fileOutputStream.close();
            if(dataInputStream != null) dataInputStream.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void release(){
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

}
