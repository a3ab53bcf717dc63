/*
 * Opens ActivityDownloadManage from the main screen. Unlike the course, news and topic buttons, it
 * is not gated on login mode.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;

class MainDownloadClickListener implements View.OnClickListener {
    final ActivityMain activity;

    MainDownloadClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ActivityDownloadManage.class);
        activity.startActivity(intent);
    }
}
