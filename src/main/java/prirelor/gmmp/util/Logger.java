/*
 * Sends each message to logcat and, for warnings and errors, also stores a timestamped copy in a
 * bounded in-memory list. All levels funnel into a few core methods: verbose, debug and info write
 * to logcat only, while warn and error also call keep. Every overload that takes a Throwable ends
 * in exception(tag, message, t). The stored list is static and shared by all threads, so every
 * access locks on it, and readers get copies.
 */
package prirelor.gmmp.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's log. Every call goes to logcat; warnings, errors and exceptions are also kept, newest
 * last, in the in-app error log that ErrorLogActivity lists and the error report sends.
 */
public class Logger {

    /** Entries kept in the in-app log; the oldest go first. */
    private static final int MAX_ENTRIES = 500;

    /**
     * Guarded by its own monitor; every read and write below synchronizes on it.
     */
    private static final ArrayList<String> entries = new ArrayList<>();

    /** The kept entries, oldest first. */
    public static ArrayList<String> getLogEntries() {
        synchronized (entries) {
            // Returns a copy, so callers can iterate over it while other threads keep logging.
            return new ArrayList<>(entries);
        }
    }

    /** The kept entries, for the error report. */
    public static List<String> getLogs() {
        return getLogEntries();
    }

    public static void clearLogEntries() {
        synchronized (entries) {
            entries.clear();
        }
    }

    private static void keep(String level, String tag, String message, Throwable t) {
        StringBuilder entry = new StringBuilder();
        // A new SimpleDateFormat is made on each call because that class is not thread-safe and
        // this part runs outside the lock. Entries read like "<time> W/tag: message", with any
        // stack trace on the lines that follow.
        entry.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .append(' ').append(level).append('/').append(tag).append(": ");
        if (message != null) {
            entry.append(message);
        }
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            // The newline is needed only when a message comes before the trace; trim drops the
            // trace's final line break.
            entry.append(message != null ? "\n" : "").append(trace.toString().trim());
        }
        synchronized (entries) {
            entries.add(entry.toString());
            // Removes from the front, so the 501st entry pushes out the oldest and the list stays
            // at MAX_ENTRIES.
            while (entries.size() > MAX_ENTRIES) {
                entries.remove(0);
            }
        }
    }

    // Verbose, debug and info: logcat only.

    public static void verbose(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.v(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * The one-letter names and the log* names below are aliases that forward to the same level.
     */
    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    /**
     * This overload logs at info level, while log(tag, Throwable) at the end records an error.
     */
    public static void log(String tag, String message) {
        info(tag, message);
    }

    public static void logMessage(String tag, String message) {
        info(tag, message);
    }

    // Warnings: logcat and the in-app log.

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
        // keep stores the raw message, so a null message gives an entry with only the time, level
        // and tag.
        keep("W", tag, message, null);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void warning(String tag, String message) {
        warn(tag, message);
    }

    public static void logWarning(String tag, String message) {
        warn(tag, message);
    }

    // Errors and exceptions: logcat and the in-app log.

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        keep("E", tag, message, null);
    }

    /**
     * The Throwable overloads all go through exception, which puts the trace both in logcat and in
     * the kept entry.
     */
    public static void error(String tag, Throwable t) {
        exception(tag, null, t);
    }

    public static void error(String tag, String message, Throwable t) {
        exception(tag, message, t);
    }

    public static void exception(String tag, Throwable t) {
        exception(tag, null, t);
    }

    public static void exception(String tag, String message, Throwable t) {
        // With no message, logcat gets the throwable's toString as its message, and the kept entry
        // holds just the trace.
        Log.e(tag, message != null ? message : String.valueOf(t), t);
        keep("E", tag, message, t);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void e(String tag, Throwable t) {
        exception(tag, null, t);
    }

    public static void e(String tag, String message, Throwable t) {
        exception(tag, message, t);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void logError(String tag, Throwable t) {
        exception(tag, null, t);
    }

    public static void logError(String tag, String message, Throwable t) {
        exception(tag, message, t);
    }

    public static void logErrorWithMessage(String tag, String message, Throwable t) {
        exception(tag, message, t);
    }

    public static void logException(String tag, Throwable t) {
        exception(tag, null, t);
    }

    public static void logException(String tag, String message, Throwable t) {
        exception(tag, message, t);
    }

    public static void exceptionWithMessage(String tag, String message, Throwable t) {
        exception(tag, message, t);
    }

    public static void logWithException(String tag, String message, Throwable t) {
        exception(tag, message, t);
    }

    /**
     * Has the same name as the info-level log(tag, message), but it records an error with the
     * trace.
     */
    public static void log(String tag, Throwable t) {
        exception(tag, null, t);
    }
}
