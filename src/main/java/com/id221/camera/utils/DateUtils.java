/*
 * Formats a date as the camera's clock commands take it: yyyy-MM-dd and HH:mm:ss, with Western
 * digits and calendar whatever the app language.
 */
package com.id221.camera.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getYearMonthDay(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    public static String getHourMinuteSecond(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(date);
    }
}
