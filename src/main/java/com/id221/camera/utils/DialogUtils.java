/*
 * The app's common dialogs: a loading dialog with a message, returned already showing, whose text
 * can be changed while it shows and which can be closed safely whatever its state; and the update
 * offer, which opens the download address in the browser and, when forced, cannot be left any
 * other way.
 */
package com.id221.camera.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.id221.camera.R;

public class DialogUtils {

    public static Dialog createLoadingDialog(Context context, String msg) {
        return createLoadingDialog(context, msg, true);
    }

    public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView tv_loading_msg = view.findViewById(R.id.tv_loading_msg);
        tv_loading_msg.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.AlertDialog);
        loadingDialog.setContentView(view);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Accepts null and dialogs that are already closed.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void changeTitle(Dialog dialog, String msg) {
        TextView tv_loading_msg = dialog.findViewById(R.id.tv_loading_msg);
        tv_loading_msg.setText(msg);
    }

    public static void showVersionUpgrade(Context context, String msg, String apkUrl, boolean forced) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog)
                .setMessage(msg)
                .setCancelable(!forced)
                .setPositiveButton(context.getString(R.string.update_now), (dialog, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl))));
        if (!forced) {
            builder.setNegativeButton(context.getString(R.string.cancel), null);
        }
        builder.show();
    }
}
