/*
 * Stand-in for the analytics library's log helper, used by com/umeng/analytics/a/d.java and n.java.
 * b(tag, msg) hands the message on to android.util.Log at debug level.
 */
package com.umeng.common;

public final class Log {

    private Log() {
    }

    public static void b(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
