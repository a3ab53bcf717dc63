/*
 * Stand-in for the analytics service's agent class. The activities call these three static
 * methods from onCreate/onResume/onPause; here they only accept the call and send nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    /** Would install crash reporting for the app; does nothing here. */
    public static void onError(Context context) {
    }

    /** Would mark the start of a page session; does nothing here. */
    public static void onResume(Context context) {
    }

    /** Would mark the end of a page session; does nothing here. */
    public static void onPause(Context context) {
    }
}
