/*
 * Builds a query-string fragment describing the device, OS, app version and current time, in the
 * form device=...&platform=0&os=...&ver=...&time=..., with platform fixed at 0. Any exception,
 * such as a refused telephony permission or a missing package, is printed and an empty string is
 * returned, because phoneParam is only assigned after every value is read.
 */
package com.vellezo.happytao.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    public static String getPhoneParam(Context context) {
        String phoneParam = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String DEVICE = null;
            String OS = null;
            String VER = null;
            long TIME = 0;

            String imei = tm.getDeviceId();

            String sim = tm.getSimCountryIso();
            String simserial = tm.getSimSerialNumber();

            String sysversion = String.valueOf(Build.VERSION.SDK_INT);
            String cpu = Build.CPU_ABI;
            String device = Build.DEVICE;
            String board = Build.BOARD;
            String model = Build.MODEL;
            String product = Build.PRODUCT;
            String display = Build.DISPLAY;
            String brand = Build.BRAND;

            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),0);
            String versionName = info.versionName;
            String androidsysname = android.os.Build.VERSION.RELEASE;
            // String concatenation turns any null identifier into the text "null" inside DEVICE
            // rather than failing.
            DEVICE = trim((imei + device + sim + simserial + sysversion + cpu + board
                    + product + display + brand));
            OS = trim(model + androidsysname);
            VER = trim(versionName);
            // Integer division gives whole seconds since the epoch, e.g. 1234567 ms becomes 1234.
            TIME = System.currentTimeMillis() / 1000;

            phoneParam = "device=" + DEVICE + "&platform=0&" + "os=" + OS
                    + "&ver=" + VER + "&time=" + TIME;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneParam;
    }

    // Removes all spaces from the string
    private static String trim(String text) {
        // Splits on single spaces and rejoins the pieces, e.g. "ab c d" gives "abcd".
        String result = "";
        String[] parts = text.split(" ");
        for (String s : parts) {
            if (s != "") {
                result += s;
            }
        }
        return result;
    }

}
