/*
 * Stand-in for the analytics library's date helper, used by com/umeng/analytics/a/n.java.
 * a() returns the current local date and time as "yyyy-MM-dd HH:mm:ss" (n splits it on the space).
 */
package com.umeng.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class g {

    private g() {
    }

    public static String a() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
