/*
 * Singleton that installs itself as the default uncaught-exception handler in init and keeps the
 * handler it replaces. On a crash it writes a text report of app version, device model, SDK level
 * and stack trace to a timestamped file. It then passes the exception on to the kept handler,
 * whether or not the save worked. init must run first, since saving reads the package info through
 * the stored context.
 */
package com.vellezo.happytao.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a file in <external storage>/KXT/crash/, the folder Main.getFile()
 * uploads and empties on the next start, then hands the exception on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // Without this check a second init would store this handler as its own predecessor, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saving errors are caught here so that the previous handler still runs.
        try {
            saveCrashInfo(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) throws Exception {
        // Without mounted external storage nothing is written and the crash goes unlogged.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return;
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        pw.println("versionName=" + pi.versionName + "\nversionCode=" + pi.versionCode);
        pw.println("model=" + Build.MODEL + "\nsdk=" + Build.VERSION.SDK_INT);
        ex.printStackTrace(pw);
        pw.close();
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KXT/crash/");
        if (!dir.exists() && !dir.mkdirs()) return;
        // Second-level timestamps: two crashes in the same second get the same name, and the later
        // write replaces the earlier file.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
        fos.write(sw.toString().getBytes("UTF-8"));
        fos.close();
    }
}
