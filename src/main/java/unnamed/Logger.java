/*
 * Static logging facade that sends every message through one LogPrinter installed with setLogger.
 * Each public entry point maps to a numeric level: i is 3, info and the two tagged logs are 4, w
 * is 5 and error is 6. A message is formatted and printed only when its level is at least the
 * printer's level. Until a printer is set, everything is dropped.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    /**
     * Shared by all callers and read into a local in each method, so a check and the calls after
     * it use the same printer.
     */
    private static LogPrinter logger;

    public static void setLogger(LogPrinter tracker) {
        logger = tracker;
    }

    /**
     * True when a tracker is set whose level lets debug messages (level 4) through.
     */
    public static boolean isDebug() {
        LogPrinter tracker = logger;
        return tracker != null && tracker.getLevel() <= 4;
    }

    public static void i(String format, Object... args) {
        logV("ReaderLog", format, args);
    }

    public static void info(String format, Object... args) {
        logD("ReaderLog", format, args);
    }

    public static void operationLog(String format, Object... args) {
        logD("ReaderLog-阅读器操作", format, args);
    }

    public static void responseLog(String format, Object... args) {
        logD("ReaderLog-阅读器响应时长", format, args);
    }

    public static void w(String format, Object... args) {
        logI("ReaderLog", format, args);
    }

    public static void error(String format, Object... args) {
        logE("ReaderLog", format, args);
    }

    public static void logV(String tag, String format, Object... args) {
        log(3, tag, format, args);
    }

    public static void logD(String tag, String format, Object... args) {
        log(4, tag, format, args);
    }

    public static void logI(String tag, String format, Object... args) {
        log(5, tag, format, args);
    }

    public static void logE(String tag, String format, Object... args) {
        log(6, tag, format, args);
    }

    /**
     * With a printer level of 5, logD (4) is dropped, while logI (5) and logE (6) are printed.
     */
    private static void log(int level, String tag, String format, Object... args) {
        LogPrinter tracker = logger;
        if (tracker != null) {
            if (level >= tracker.getLevel()) {
                // Formatting happens only after the level check, so dropped messages cost no
                // formatting.
                String message = format(format, args);
                // Levels map to v (3), d (4), i (5) and e (6). Other levels are dropped.
                switch(level) {
                case 3:
                    tracker.v(tag, message);
                    return;
                case 4:
                    tracker.d(tag, message);
                    break;
                case 5:
                    tracker.i(tag, message);
                    break;
                case 6:
                    tracker.e(tag, message);
                    break;
                default:
                    break;
                }

            }
        }
    }

    /**
     * An empty or null format joins the args instead, so format("", "a", 1) gives "a1".
     */
    private static String format(String format, Object... args) {
        if (TextUtils.isEmpty(format)) {
            return joinArgs(args);
        } else {
            try {
                return String.format(format, args);
            } catch (Exception e) {
                Log.e("ReaderLog", "log format = " + format + "\n格式化失败 -> error = " + Log.getStackTraceString(e));
                return format;
            }
        }
    }

    private static String joinArgs(Object... args) {
        // Null or empty args give an empty string.
        if (args != null && args.length != 0) {
            StringBuilder builder = new StringBuilder();

            for (Object arg : args) {
                builder.append(arg);
            }

            return builder.toString();
        } else {
            return "";
        }
    }
}
