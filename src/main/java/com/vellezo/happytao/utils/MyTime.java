/*
 * Formats elapsed milliseconds as a clock string.
 */
package com.vellezo.happytao.utils;

import android.annotation.SuppressLint;

import java.util.Locale;


public class MyTime {

    // Formats a duration in milliseconds as minutes:seconds:centiseconds
    @SuppressLint("DefaultLocale")
    public static CharSequence addTime(long time) {
        long minute = 0;
        long second = 0;
        long mCentisecond = 0;
        String strSecond;
        String strMinute;
        String strCentisecond;
        String strTime = "00:00:00";
        // Zero or negative input keeps "00:00:00". For 125430 ms: centiseconds 12543 % 100 = 43,
        // seconds 125 % 60 = 5, minutes 2, giving "02:05:43".
        if (time > 0) {
            mCentisecond = (time / 10) % 100;
            second = time / 1000 % 60;
            // Minutes are not wrapped into hours and %02d only pads, so 6000000 ms gives
            // "100:00:00".
            minute = time / 60000;
            strCentisecond = String.format(Locale.getDefault(), "%02d",
                    mCentisecond);
            strSecond = String.format(Locale.getDefault(), "%02d", second);
            strMinute = String.format(Locale.getDefault(), "%02d", minute);

            strTime = strMinute + ":" + strSecond + ":" + strCentisecond;
        }
        return strTime;
    }
}
