/*
 * Short and long toasts of a message.
 */
package com.id221.camera.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a toast through the given context: for the short duration with show, and for
 * the long one with showLong.
 */
public class ToastHelper {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
