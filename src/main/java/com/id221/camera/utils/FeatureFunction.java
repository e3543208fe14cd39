/*
 * Facts about the installed app.
 */
package com.id221.camera.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class FeatureFunction {

    /**
     * The installed versionCode, which the update services compare with their latest one; 0 if
     * the package cannot be read.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("FeatureFunction", "getAppVersion", e);
            return 0;
        }
    }
}
