/*
 * Opens ActivityUserSetting over the main screen without finishing ActivityMain, so back returns
 * there. No login-mode check is applied.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;

class UserSettingClickListener implements View.OnClickListener {
    final ActivityMain activity;

    UserSettingClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ActivityUserSetting.class);
        activity.startActivity(intent);
    }
}
