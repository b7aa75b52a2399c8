/*
 * Thin static wrappers over android.util.Log: log and error always write under the fixed tag
 * NorroVia, while debug, info and warn use the tag the caller passes.
 */
package cn.norrovia.base;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {
    private static final String TAG = "NorroVia";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
