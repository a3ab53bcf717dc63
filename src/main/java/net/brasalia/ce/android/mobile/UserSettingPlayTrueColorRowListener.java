/*
 * Row handler for the true-colour playback setting: a tap flips playTrueColorValue between the
 * strings "true" and "false", swaps the switch drawable and writes the value to the setting store.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

import net.brasalia.ce.android.mobile2.R;
import net.brasalia.course.android.UserSettingStore;

class UserSettingPlayTrueColorRowListener implements View.OnClickListener {
    final ActivityUserSetting settingActivity;
    UserSettingPlayTrueColorRowListener(ActivityUserSetting activity) {
        settingActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if ("false".equals(settingActivity.playTrueColorValue)) {
            settingActivity.playTrueColorView.setImageResource(R.drawable.switch_on);
            settingActivity.playTrueColorValue = "true";
        } else {
            settingActivity.playTrueColorView.setImageResource(R.drawable.switch_off);
            settingActivity.playTrueColorValue = "false";
        }
        // Saved on every tap, so the stored setting stays equal to the activity field after each
        // toggle.
        settingActivity.settingStore.saveSetting(UserSettingStore.playTrueColor, settingActivity.playTrueColorValue);
    }
}
