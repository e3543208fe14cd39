/*
 * The camera's Wi-Fi name as the app shows it. A rename sends each space as a non-breaking space
 * (DeviceSettingActivity.changeDeviceName), so those show as plain spaces again. No name stays
 * null, which the home screen reads as offline.
 */
package com.id221.camera.utils;

import android.content.Context;

public class WifiUtils {

    public static String getWifiName(Context context, String ssid) {
        if (ssid == null) {
            return null;
        }
        return ssid.replace('\u00A0', ' ');
    }
}
