/*
 * Writes Logcat lines at debug, info and error level through one formatter. logDebug and
 * log(String, ...) are aliases for debug, and the Throwable methods all log the stack trace at
 * error level under one fixed tag.
 */
package lib.util.common.log;

import android.util.Log;

import java.util.Locale;

/**
 * Logcat logging. Messages are formatted with {@link String#format} only when arguments are given.
 */
public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    private static String format(String fmt, Object... args) {
        // With no arguments the text is used as it is, so a lone '%' is printed rather than
        // parsed; a null fmt becomes "null".
        if (args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            // Locale.US keeps numbers the same on every device, for example 1.5 rather than 1,5; a
            // bad pattern or argument is caught, and the raw text is logged instead of the call
            // throwing.
            return String.format(Locale.US, fmt, args);
        } catch (RuntimeException e) {
            return String.valueOf(fmt);
        }
    }

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void logDebug(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void log(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logError(Throwable t) {
        logException(t);
    }

    public static void error(Throwable t) {
        logException(t);
    }

    public static void log(Throwable t) {
        logException(t);
    }
}
