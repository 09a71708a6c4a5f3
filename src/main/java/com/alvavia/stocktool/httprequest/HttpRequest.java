/*
 * Runs GET and form POST requests off the main thread and hands each outcome back on the main
 * thread. execute does the blocking work on the shared pool and turns the answer into either a
 * body string or a RequestFailureCode. deliver then posts to a Handler on the main looper, which
 * calls exactly one of the two callback methods. Each call is independent and shares only the
 * callback and the handler.
 */
package com.alvavia.stocktool.httprequest;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.alvavia.stocktool.application.AppApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Sends requests on AppApplication.threadPool and reports each result to the callback on the main
 * thread. The callback's url is the one the caller gave; who is the request method.
 */
public class HttpRequest {

    public interface RequestCallback {
        void onRequestSuccess(String who, String url, String result);

        void onRequestFailure(String who, String url, RequestFailureCode failureCode);
    }

    /**
     * Applied to connecting and to reading alike, so each phase of a stalled request gives up
     * after 15 s.
     */
    private static final int TIMEOUT_MS = 15000;

    private RequestCallback callback;
    /**
     * Bound to the main looper, so callbacks run on the main thread whichever pool thread finished
     * the request.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public HttpRequest(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * POST of params as a form.
     */
    public void sendRequest(String url, ArrayMap<String, Object> params) {
        // Uri.Builder percent-encodes each key and value and joins them, so {code=600519, page=2}
        // becomes "code=600519&page=2".
        Uri.Builder form = new Uri.Builder();
        for (int i = 0; i < params.size(); i++) {
            // String.valueOf turns a null value into the text "null".
            form.appendQueryParameter(params.keyAt(i), String.valueOf(params.valueAt(i)));
        }
        execute("POST", url, form.build().getEncodedQuery());
    }

    public void request(String url) {
        execute("GET", url, null);
    }

    private void execute(final String method, final String url, final String form) {
        AppApplication.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Exactly one of result and failureCode ends up non-null, and deliver relies on
                // that.
                String result = null;
                RequestFailureCode failureCode = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod(method);
                    // Only POST passes a form; setDoOutput must precede getOutputStream, and the
                    // body is written before the status is read.
                    if (form != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    // Only 200 counts as success: any other status, 204 included, is reported as
                    // HTTP_STATUS, and its body is not read.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = read(connection.getInputStream());
                    } else {
                        failureCode = RequestFailureCode.HTTP_STATUS;
                    }
                    connection.disconnect();
                } catch (SocketTimeoutException e) {
                    failureCode = RequestFailureCode.TIMEOUT;
                } catch (IOException e) {
                    failureCode = RequestFailureCode.IO_ERROR;
                }
                // Still on the pool thread; deliver moves the outcome to the main thread.
                deliver(method, url, result, failureCode);
            }
        });
    }

    private void deliver(final String method, final String url, final String result,
                         final RequestFailureCode failureCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null code means success, which can carry an empty body.
                if (failureCode == null) {
                    callback.onRequestSuccess(method, url, result);
                } else {
                    callback.onRequestFailure(method, url, failureCode);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        // Reads in 4 KB chunks until -1 marks the end of the stream.
        while ((length = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        in.close();
        // Decodes the whole body as UTF-8, whatever charset the response declares.
        return bytes.toString("UTF-8");
    }
}
