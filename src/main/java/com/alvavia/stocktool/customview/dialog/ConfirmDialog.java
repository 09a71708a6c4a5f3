/*
 * Builds a titleless dialog from one layout whose buttons all dismiss it by default. The mode
 * chosen at construction shows either the two-button row or the single button, never both. Setters
 * then fill texts, colours and listeners. A listener set later replaces the default one, so the
 * dialog then stays open unless that listener dismisses it.
 */
package com.alvavia.stocktool.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alvavia.stocktool.R;

/**
 * Dialog with a title, a message and either a confirm and a cancel button or, in single mode, one
 * button. Text colours are colour resource ids.
 */
public class ConfirmDialog extends Dialog {
    private TextView titleView, messageView;
    private Button confirmButton, cancelButton, singleButton;

    public ConfirmDialog(Context context) {
        // Defaults: back and a touch outside close the dialog, and two buttons are shown.
        this(context, false, 2);
    }

    /**
     * forced: back and a touch outside do not close the dialog. buttonCount 1 is the single mode.
     */
    public ConfirmDialog(Context context, boolean forced, int buttonCount) {
        super(context);
        // Must come before setContentView, since the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        setCancelable(!forced);
        titleView = (TextView) findViewById(R.id.tv_dialogTitle);
        messageView = (TextView) findViewById(R.id.tv_dialogMessage);
        confirmButton = (Button) findViewById(R.id.btn_dialogConfirm);
        cancelButton = (Button) findViewById(R.id.btn_dialogCancel);
        singleButton = (Button) findViewById(R.id.btn_dialogSingle);
        // Any count other than 1, such as 0 or 3, gives the two-button row.
        boolean single = buttonCount == 1;
        findViewById(R.id.layout_dialogButtons).setVisibility(single ? View.GONE : View.VISIBLE);
        singleButton.setVisibility(single ? View.VISIBLE : View.GONE);
        // One shared listener, so each button closes the dialog until a caller's own listener
        // replaces it.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        confirmButton.setOnClickListener(dismiss);
        cancelButton.setOnClickListener(dismiss);
        singleButton.setOnClickListener(dismiss);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // The title view is shown only once text is set, so a dialog without a title keeps the
        // visibility the layout gives it.
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    /**
     * Same as setMessageText: single mode shows the same message view.
     */
    public void setSingleModeMessage(String message) {
        setMessageText(message);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setConfirmTextColor(int colorId) {
        // colorId is looked up as a colour resource here, so a raw colour value passed in its
        // place fails the lookup.
        confirmButton.setTextColor(getContext().getResources().getColor(colorId));
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        // Replaces the dismissing listener, so the confirm button no longer closes the dialog
        // unless the new listener calls dismiss.
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setCancelListener(View.OnClickListener listener) {
        // Same replacement rule as the confirm listener: the cancel button stops closing the
        // dialog by itself.
        cancelButton.setOnClickListener(listener);
    }

    public void setSingleButtonText(String text) {
        singleButton.setText(text);
    }

    public void setSingleButtonTextColor(int colorId) {
        singleButton.setTextColor(getContext().getResources().getColor(colorId));
    }

    public void setSingleButtonListener(View.OnClickListener listener) {
        // Same replacement rule: the single button closes the dialog only if this listener
        // dismisses it.
        singleButton.setOnClickListener(listener);
    }
}
