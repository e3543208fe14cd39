/*
 * A confirmation dialog with an optional title, a message and up to two buttons, built once per
 * screen and reused: every chain starts with setGone, which hides all parts again, then shows only
 * what the chain sets. A button click runs its listener, if any, and closes the dialog.
 */
package com.id221.camera.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.id221.camera.R;

/**
 * Keeps one Dialog and the four views inflated for it. builder creates them, so it must run before
 * any other method, which would otherwise dereference null fields. Each setter writes its text,
 * makes its view visible and returns this, so the calls chain. setGone resets visibility and
 * cancelability for reuse, and show, isShowing and dismiss all act on that same dialog.
 */
public class AppleAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView tv_title;
    private TextView tv_msg;
    private TextView tv_negative;
    private TextView tv_positive;

    public AppleAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Calling builder again replaces the dialog and all four views, so any text and listeners set
     * on the old ones are lost.
     */
    public AppleAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_apple_alert, null);
        tv_title = view.findViewById(R.id.tv_title);
        tv_msg = view.findViewById(R.id.tv_msg);
        tv_negative = view.findViewById(R.id.tv_negative);
        tv_positive = view.findViewById(R.id.tv_positive);
        dialog = new Dialog(context, R.style.AlertDialog);
        dialog.setContentView(view);
        return this;
    }

    public AppleAlertDialog setGone() {
        tv_title.setVisibility(View.GONE);
        tv_msg.setVisibility(View.GONE);
        tv_negative.setVisibility(View.GONE);
        tv_positive.setVisibility(View.GONE);
        // Restores cancelability that an earlier chain may have turned off with
        // setCancelable(false).
        dialog.setCancelable(true);
        return this;
    }

    public AppleAlertDialog setTitle(String title) {
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
        return this;
    }

    public AppleAlertDialog setMsg(String msg) {
        tv_msg.setText(msg);
        tv_msg.setVisibility(View.VISIBLE);
        return this;
    }

    public AppleAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AppleAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(tv_negative, text, listener);
        return this;
    }

    public AppleAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setPositiveButton(text, android.R.color.holo_blue_dark, listener);
    }

    public AppleAlertDialog setPositiveButton(String text, int colorRes, View.OnClickListener listener) {
        // The colour is set before setButton and stays on the view across setGone, which changes
        // only visibility.
        tv_positive.setTextColor(context.getResources().getColor(colorRes, null));
        setButton(tv_positive, text, listener);
        return this;
    }

    private void setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Each chain's listener replaces the previous one, so a reused dialog never runs an
        // earlier chain's action.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // Runs after the listener, so every click closes the dialog, even when the listener is
            // null.
            dialog.dismiss();
        });
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
