/*
 * Static logging that prints only when AppUtils.isDebug() was true when the class loaded. The
 * overloads without a tag use the global tag. Each message is formatted first: null becomes
 * [NULL], a Throwable becomes its stack trace, and JSON-looking strings are pretty-printed. The
 * short v, d, i, w and e calls also add the caller's class, method, file and line. Output longer
 * than 3000 characters is written in several chunks.
 */
package com.evneren.lib.core.common;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.core.security.EncodeUtils;

import java.net.UnknownHostException;

@SuppressWarnings({"unused", "WeakerAccess"})
public class LogUtils {
    // Read once when the class loads, so later changes to the debug state are not seen.
    private static final boolean isDebug = AppUtils.isDebug();
    private static String sGlobalTag = "ChumanApp";
    // Maximum characters per Log.println call; longer text is split by console.
    private static final int MAX_LINE_LENGTH = 3000;

    public static void setGlobalTag(String tag) {
        sGlobalTag = tag;
    }

    public static String getGlobalTag() {
        return sGlobalTag;
    }

    public static void v(Object msg) {
        printlnCaller(Log.VERBOSE, sGlobalTag, msg);
    }

    public static void d(Object msg) {
        printlnCaller(Log.DEBUG, sGlobalTag, msg);
    }

    public static void i(Object msg) {
        printlnCaller(Log.INFO, sGlobalTag, msg);
    }

    public static void w(Object msg) {
        printlnCaller(Log.WARN, sGlobalTag, msg);
    }

    public static void e(Object msg) {
        printlnCaller(Log.ERROR, sGlobalTag, msg);
    }

    public static void v(String tag, Object msg) {
        printlnCaller(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, Object msg) {
        printlnCaller(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object msg) {
        printlnCaller(Log.INFO, tag, msg);
    }

    public static void w(String tag, Object msg) {
        printlnCaller(Log.WARN, tag, msg);
    }

    public static void e(String tag, Object msg) {
        printlnCaller(Log.ERROR, tag, msg);
    }

    private static void printlnCaller(int priority, String tag, Object msg) {
        if (!isDebug) {
            return;
        }
        // Frame 0 is printlnCaller and frame 1 the public v/d/i/w/e method, so frame 2 is their
        // caller; calling printlnCaller from any other depth would report the wrong frame.
        StackTraceElement ste = new Throwable().getStackTrace()[2];
        String className = ste.getClassName();
        // Drops the package name, leaving the simple or nested class name.
        className = className.substring(className.lastIndexOf(".") + 1);
        String caller = className
                + "."
                + ste.getMethodName()
                + "("
                + ste.getFileName()
                + ":"
                + ste.getLineNumber()
                + ")";
        String s = format(msg);
        // The caller location goes on the first line, followed by the tab-indented message.
        caller = caller + "\n\t" + s;
        console(priority, tag, caller);
    }

    public static void println(int priority, @NonNull Object msg) {
        if (!isDebug) {
            return;
        }
        console(priority, sGlobalTag, format(msg));
    }

    public static void println(int priority, @NonNull String tag, @NonNull Object msg) {
        if (!isDebug) {
            return;
        }
        console(priority, tag, format(msg));
    }

    private static void console(int priority, @NonNull String tag, @NonNull String msg) {
        if (msg.length() <= MAX_LINE_LENGTH) {
            Log.println(priority, tag, msg);
            return;
        }
        // Example: 7000 characters print as [0,3000), [3000,6000) and [6000,7000); start and end
        // then both equal 7000 and the loop stops. Every chunk after the first starts with an
        // arrow marker line.
        int start = 0, end = MAX_LINE_LENGTH;
        String prefix;
        while (end > start) {
            prefix = start == 0 ? "" : "\t↑↑↑↑\n";
            Log.println(
                    priority,
                    tag,
                    prefix + msg.substring(start, end));
            start = end;
            end = Math.min(msg.length(), end + MAX_LINE_LENGTH);
        }
    }

    private static String format(Object msg) {
        if (msg == null) {
            return "[NULL]";
        }
        if (msg instanceof Throwable) {
            Throwable throwable = ((Throwable) msg);
            while (throwable != null) {
                // An UnknownHostException anywhere in the cause chain is printed as its short
                // toString instead of the full stack trace.
                if (throwable instanceof UnknownHostException) {
                    return throwable.toString();
                }
                throwable = throwable.getCause();
            }
            return Log.getStackTraceString(((Throwable) msg));
        }
        if (msg instanceof String) {
            String str = (String) msg;
            if (!TextUtils.isEmpty(str)) {
                // JSON is detected only by the first and last characters. If parsing fails, the
                // code falls through and prints the raw string without unicode decoding.
                boolean isJson = (str.startsWith("{") && str.endsWith("}"))
                        || (str.startsWith("[") && str.endsWith("]"));
                if (isJson) {
                    try {
                        JsonElement element =
                                JsonUtils.fromJson(((String) msg), JsonElement.class);
                        return JsonUtils.toJsonPrettyPrinting(element);
                    } catch (Exception ignored) {
                    }
                } else {
                    // Strings that do not look like JSON are passed through
                    // EncodeUtils.decodeUnicode before printing.
                    return EncodeUtils.decodeUnicode(str);
                }
            }
        }
        // Empty strings, failed JSON and all other objects are printed through String.valueOf.
        return String.valueOf(msg);
    }
}
