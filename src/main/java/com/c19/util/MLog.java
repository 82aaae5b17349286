package com.c19.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger. When enabled, each line goes to the Android log and, when a context was given, is also
 * appended to fileName in the app's files dir. Safe to call from any thread.
 */
public class MLog {
    /**
     * The switch callers pass to the constructor.
     */
    public static boolean enableLog = true;

    private final boolean enable;
    private final File logFile;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * ctx may be null, in which case nothing is written to a file.
     */
    public MLog(Context ctx, boolean enable, String fileName) {
        this.enable = enable;
        if (ctx != null && fileName != null) {
            logFile = new File(ctx.getFilesDir(), fileName);
        } else {
            logFile = null;
        }
    }

    public void i(String tag, String msg) {
        if (!enable)
            return;
        Log.i(tag, "" + msg);
        write("I", tag, msg);
    }

    public void e(String tag, String msg) {
        if (!enable)
            return;
        Log.e(tag, "" + msg);
        write("E", tag, msg);
    }

    /**
     * A failed write is dropped, so logging never breaks the caller.
     */
    private synchronized void write(String level, String tag, String msg) {
        if (logFile == null)
            return;
        FileWriter fw = null;
        try {
            fw = new FileWriter(logFile, true);
            fw.write(sdf.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (Exception e) {
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
