/*
 * Opens ActivityStudyInfo over the main screen without finishing ActivityMain. No login-mode check
 * is applied, unlike the course, news and topic buttons.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;

class MainStudyInfoClickListener implements View.OnClickListener {
    final ActivityMain activity;

    MainStudyInfoClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ActivityStudyInfo.class);
        activity.startActivity(intent);
    }
}
