/*
 * Static console logging with a level letter and tag prefix: d("VidRockProvider", "x") prints
 * "D/VidRockProvider: x" to standard output, and errors go to standard error.
 */
package com.sysalin.api.utils;

/**
 * Console logger: debug lines to standard output, errors to standard error
 */
public final class Logger {
    private Logger() {
    }

    /** Logs a debug message. */
    public static void d(String tag, String msg) {
        System.out.println("D/" + tag + ": " + msg);
    }

    /** Logs an error message. */
    public static void e(String tag, String msg) {
        System.err.println("E/" + tag + ": " + msg);
    }

    /** Logs an error message with its cause. */
    public static void e(String tag, String msg, Throwable throwable) {
        e(tag, msg);
        // The stack trace also goes to standard error, after the message line.
        throwable.printStackTrace();
    }
}
