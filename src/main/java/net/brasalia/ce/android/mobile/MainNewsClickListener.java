/*
 * Opens ActivityNewsList from the main screen. In offline login mode it instead shows the
 * activity's local-unavailable dialog and returns early; every other mode proceeds.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;

import net.brasalia.course.android.AppSettings;

class MainNewsClickListener implements View.OnClickListener {
    final ActivityMain activity;

    MainNewsClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.appConfig.getLoginMode() == AppSettings.MODE_OFFLINE) {
            activity.showLocalUnavailableDialog();
            return;
        }

        Intent intent = new Intent(activity, ActivityNewsList.class);
        activity.startActivity(intent);
    }
}
