/*
 * Wraps android.util.Log behind a switch on a private LogState. state is set only in its
 * declaration, to None, and nothing in the class changes it, so every method here writes nothing.
 * With LogDebug, each message would carry the "lgio:" prefix.
 */
package com.qy.kktv.home.utils;

import android.util.Log;

public class LogUtil {
    /**
     * The single switch for all output: None suppresses every call and only LogDebug lets messages
     * through.
     */
    private static LogState state = LogState.None;

    private enum LogState {
        LogDebug, None
    }

    /**
     * The body is empty, so this never logs, even under LogDebug.
     */
    public static void console(String notes) {
    }

    /**
     * 以级别为 v 的形式输出LOG
     */
    public static void v(String msg) {
        switch (state) {
            case LogDebug:
                Log.v("lgio:", "lgio:" + msg);
                break;

            default:
                break;
        }
    }

    /**
     * 以级别为 e 的形式输出LOG
     */
    public static void e(String msg) {
        // Delegates to e(tag, msg), which adds its own prefix, so e("x") would print "lgio:lgio:x"
        // under the tag "lgio:".
        e("lgio:", "lgio:" + msg);
    }

    public static void printstackEx(Throwable x) {
        switch (state) {
            case LogDebug:
                // Writes the full stack trace text at error level.
                Log.e("lgio:", "lgio:" + "x=:" + Log.getStackTraceString(x));
                break;

            default:
                break;
        }
    }

    /**
     * 以级别为 d 的形式输出LOG
     */
    public static void d(String msg) {
        switch (state) {
            case LogDebug:
                Log.d("lgio:", "lgio:" + msg);
                break;

            default:
                break;
        }
    }

    /**
     * 以级别为 v 的形式输出LOG
     */
    public static void v(String tag, String msg) {
        switch (state) {
            case LogDebug:
                Log.v(tag, "lgio:" + msg);
                break;

            default:
                break;
        }
    }

    /**
     * 以级别为 d 的形式输出LOG
     */
    public static void d(String tag, String msg) {
        switch (state) {
            case LogDebug:
                Log.d(tag, "lgio:" + msg);
                break;

            default:
                break;
        }
    }

    /**
     * 以级别为 i 的形式输出LOG
     */
    public static void i(String tag, String msg) {
        switch (state) {
            case LogDebug:
                Log.i(tag, "lgio:" + msg);
                break;

            default:
                break;
        }
    }

    /**
     * 以级别为 e 的形式输出LOG
     */
    public static void e(String tag, String msg) {
        switch (state) {
            case LogDebug:
                Log.e(tag, "lgio:" + msg);
                break;

            default:
                break;
        }
    }

}
