/*
 * Shows a titleless dialog that back and outside touches cannot close. setup picks the title, the
 * cancel text and whether the cancel button appears, and setProgress moves the bar and the percent
 * label together.
 */
package com.alvavia.stocktool.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavia.stocktool.R;

/**
 * Download progress as a bar and a percentage. Only its cancel button, shown when the download may
 * be cancelled, closes it early.
 */
public class DownloadProgressDialog extends Dialog {
    private TextView titleView, progressText;
    private ProgressBar progressBar;
    private Button cancelButton;

    public DownloadProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_progress);
        // The cancel button has no listener of its own, so the dialog closes only when code
        // dismisses it, for example through the listener given to setCancelListener.
        setCancelable(false);
        titleView = (TextView) findViewById(R.id.tv_downloadTitle);
        progressText = (TextView) findViewById(R.id.tv_downloadProgress);
        progressBar = (ProgressBar) findViewById(R.id.pb_download);
        cancelButton = (Button) findViewById(R.id.btn_downloadCancel);
    }

    public void setup(String title, String cancelText, boolean cancelable) {
        titleView.setText(title);
        cancelButton.setText(cancelText);
        cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * The label shows the number exactly as given, so 42 reads "42%", while the bar places it
     * against its own maximum.
     */
    public void setProgress(int percent) {
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }
}
