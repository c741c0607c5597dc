package com.dralatro.thirdauth.util;

import android.util.Log;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the auth library. i and w follow setIsEnableLog; mw always logs. logTrace appends to
 * logFilePath (set by AuthManager.setCommonArgs) and never throws.
 */
public class Logger {

    public static String logFilePath;

    private static volatile boolean sIsEnableLog = true;

    public static void setIsEnableLog(boolean isEnableLog) {
        sIsEnableLog = isEnableLog;
    }

    public static void i(String tag, String msg) {
        if (sIsEnableLog) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sIsEnableLog) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sIsEnableLog) {
            Log.w(tag, msg, tr);
        }
    }

    public static void mw(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void mw(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    /**
     * Appends the time, the calling frame and the message to logFilePath; does nothing while the
     * path is unset or logging is off.
     */
    public static synchronized void logTrace(LogInfo info) {
        String path = logFilePath;
        if (!sIsEnableLog || path == null || info == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + info.caller() + "\n" + info.message + "\n");
        } catch (Exception e) {
            Log.w("Logger", "logTrace: " + e.getMessage());
        }
    }

    public static class LogInfo {
        private final StackTraceElement[] stackTrace;
        private final String message;

        public LogInfo(StackTraceElement[] stackTrace, String message) {
            this.stackTrace = stackTrace;
            this.message = message;
        }

        /**
         * Element 0 is Thread.getStackTrace itself, element 1 the method that built this info.
         */
        private String caller() {
            return stackTrace != null && stackTrace.length > 1 ? stackTrace[1].toString() : "";
        }
    }
}
