/*
 * Confirms logout from ActivityMain and finishes the activity at once. In online mode it clears
 * the session and starts a LogoutThread to notify the server; in any other mode it posts 1318
 * directly. Both paths end with 1318, which MainUpdateHandler turns into an app restart.
 */
package net.brasalia.ce.android.mobile;

import net.brasalia.course.android.AppSettings;

import android.content.DialogInterface;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final ActivityMain activity;

    LogoutClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        if (activity.appConfig.getLoginMode() == AppSettings.MODE_ONLINE) {
            activity.application.clearSession();
            LogoutThread logoutThread = new LogoutThread(this);
            logoutThread.start();
        } else {
            activity.handler.sendEmptyMessage(1318);
        }
    }
}
