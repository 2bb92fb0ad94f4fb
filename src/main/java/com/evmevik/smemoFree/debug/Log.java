/*
 * Sends debug messages to logcat and, when file logging is enabled, appends them to a per-day file
 * under external storage. Each message is tagged with the calling file name and a source location
 * read from the current stack trace. Every d, e, i, v, w overload and exception() does nothing
 * while DebugUtil's rating is User, its default. The no-argument overloads log only the location,
 * the one-argument ones append a message, and the two-argument ones let the caller pick the tag.
 * Each of them calls saveLog after the logcat write, and saveLog reuses one lazily opened output
 * stream across calls.
 */
package com.evmevik.smemoFree.debug;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Locale;

public class Log {
    public static final String LOG_TAG = "Log";
    private static final String levelVerbose = "V";
    private static final String levelDebug = "D";
    private static final String levelInfo = "I";
    private static final String levelWarn = "W";
    private static final String levelError = "E";

    /**
     * Read only by saveLog; while false, messages still reach logcat but no file is opened.
     */
    private static boolean fileLoggingEnabled = false;
    private static final int defaultLevel = android.util.Log.VERBOSE;

    private static final String tabSeparator = "\t";
    /**
     * Each file record ends with CR LF whatever the platform.
     */
    private static final String lineSeparator = "\r\n";

    /**
     * Built once when the class loads, so the external storage root is read at that moment only.
     */
    private static final String logDirPath =
            // $SDCARD/Android/data/com.evmevik.smemoFree/files/Data/log
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + "com.evmevik.smemoFree" + File.separatorChar + "files" + File.separatorChar + "Data" + File.separatorChar + "log";

    /**
     * Opened in append mode by saveLog and kept between calls; it is replaced when it is null or
     * when the current day's file does not exist yet.
     */
    private static FileOutputStream logStream = null;

    public static void d() {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            // Stack index 2 in the helpers resolves to this method's caller, so the helpers must
            // be called directly from a public Log method.
            android.util.Log.d(callerClassName(), callerLocation());
            saveLog(levelDebug, callerClassName(), callerLocation());
        }
    }

    public static void e() {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.e(callerClassName(), callerLocation());
            saveLog(levelError, callerClassName(), callerLocation());
        }
    }

    public static void i() {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.i(callerClassName(), callerLocation());
            saveLog(levelInfo, callerClassName(), callerLocation());
        }
    }

    public static void v() {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.v(callerClassName(), callerLocation());
            saveLog(levelVerbose, callerClassName(), callerLocation());
        }
    }

    public static void w() {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.w(callerClassName(), callerLocation());
            saveLog(levelWarn, callerClassName(), callerLocation());
        }
    }

    public static void d(String msg) {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            // The location prefix ends with a space, so the text reads like
            // "[MemoView.java:12:bar()] msg".
            android.util.Log.d(callerClassName(), callerLocation() + msg);
            saveLog(levelDebug, callerClassName(), callerLocation() + msg);
        }
    }

    public static void e(String msg) {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.e(callerClassName(), callerLocation() + msg);
            saveLog(levelError, callerClassName(), callerLocation() + msg);
        }
    }

    public static void i(String msg) {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.i(callerClassName(), callerLocation() + msg);
            saveLog(levelInfo, callerClassName(), callerLocation() + msg);
        }
    }

    public static void v(String msg) {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.v(callerClassName(), callerLocation() + msg);
            saveLog(levelVerbose, callerClassName(), callerLocation() + msg);
        }
    }

    public static void w(String msg) {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.w(callerClassName(), callerLocation() + msg);
            saveLog(levelWarn, callerClassName(), callerLocation() + msg);
        }
    }

    /**
     * Log messages with tag
     *
     * @param tag
     * @param msg
     * @see android.util.Log
     */
    public static void d(String tag, String msg) {
        // The given tag replaces the file-derived name, but the location prefix is still taken
        // from the caller's stack frame.
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.d(tag, callerLocation() + msg);
            saveLog(levelDebug, tag, callerLocation() + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.e(tag, callerLocation() + msg);
            saveLog(levelError, tag, callerLocation() + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.i(tag, callerLocation() + msg);
            saveLog(levelInfo, tag, callerLocation() + msg);
        }
    }

    public static void v(String tag, String msg) {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.v(tag, callerLocation() + msg);
            saveLog(levelVerbose, tag, callerLocation() + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            android.util.Log.w(tag, callerLocation() + msg);
            saveLog(levelWarn, tag, callerLocation() + msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            // Logcat receives the throwable's stack trace but no location prefix, while the file
            // gets the location and message without the throwable.
            android.util.Log.e(tag, msg, tr);
            saveLog(levelError, tag, callerLocation() + msg);
        }
    }

    /**
     * Frame 0 is this method, frame 1 the public Log method and frame 2 its caller; the name is
     * cut at its last dot, so "MemoView.java" becomes "MemoView".
     */
    private static String callerClassName() {
        String name = new Throwable().getStackTrace()[2].getFileName();

        // getFileName returns null when the frame has no file information; a fixed tag is used
        // then and also for an empty name.
        if (name == null || name.length() <= 0) {
            name = "LoginPlus";
        } else {
            if (name.lastIndexOf(".") != -1) {
                name = name.substring(0, name.lastIndexOf("."));
            }
        }
        return name;
    }

    private static String callerLocation() {
        StringBuilder s = new StringBuilder(1024);

        // If reading the stack fails, the exception is printed and whatever was appended so far,
        // possibly nothing, is returned, so logging goes on without a location.
        try {
            // Same frame arithmetic as callerClassName: index 2 is the code that called the public
            // Log method.
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[2];
            s.append("[");
            s.append(stackTraceElement.getFileName());
            s.append(":");
            s.append(stackTraceElement.getLineNumber());
            s.append(":");
            s.append(stackTraceElement.getMethodName());
            s.append("()");
            s.append("] ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s.toString();
    }

    /**
     * Prints the full stack trace, then logs only class and message, e.g. "class
     * java.io.IOException::disk full".
     */
    public static void exception(Exception se) {
        if (DebugUtil.getRating() != DebugUtil.Rating.User) {
            se.printStackTrace();
            android.util.Log.e(callerClassName(), callerLocation() + se.getClass() + "::" + se.getMessage());
            saveLog(levelError, callerClassName(), callerLocation() + se.getClass() + "::" + se.getMessage());
        }
    }

    public static String getLogDirPath() {
        return logDirPath;
    }

    /**
     * Public and not gated by the debug rating, so direct calls write whenever file logging is on.
     */
    public static void saveLog(String level, String label, String message) {
        if (fileLoggingEnabled) {
            Calendar cal = Calendar.getInstance();
            // Calendar months start at zero, hence the +1; the zero-padded year_month_day name
            // gives each calendar day its own file.
            String fileName = String.format(Locale.KOREA, "%04d_%02d_%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            File file = new File(logDirPath + File.separatorChar + fileName + ".log");
            try {
                // Covers the first call, a new day and a deleted file; mkdirs runs only when the
                // directory is absent, and its result is just logged.
                if (logStream == null || !file.exists()) {
                    if (!file.getParentFile().exists()) {
                        android.util.Log.d(LOG_TAG, "parent mkdir : " + file.getParentFile().mkdirs());
                    }
                    logStream = new FileOutputStream(file, true);
                }

                // The timestamp uses the same Calendar reading as the file name, so a record
                // always lands in the file for its own day.
                logStream.write(String.format(Locale.KOREA, "%04d-%02d-%02d %02d:%02d:%02d.%03d",
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH) + 1,
                        cal.get(Calendar.DAY_OF_MONTH),
                        cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE),
                        cal.get(Calendar.SECOND),
                        cal.get(Calendar.MILLISECOND)).getBytes(Charset.defaultCharset()));

                // Record layout is timestamp, tab, level/label such as D/MemoView, tab, message,
                // CR LF.
                logStream.write(Log.tabSeparator.getBytes());
                logStream.write((level + "/" + label).getBytes());

                logStream.write(Log.tabSeparator.getBytes());
                logStream.write(message.getBytes());
                logStream.write(Log.lineSeparator.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
