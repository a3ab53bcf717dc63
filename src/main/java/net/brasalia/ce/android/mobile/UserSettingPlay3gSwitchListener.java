/*
 * Handler for the play-over-3G switch image; it reads and writes the same play3gValue field as the
 * row handler, so taps on row or switch alternate one shared value.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

import net.brasalia.ce.android.mobile2.R;
import net.brasalia.course.android.UserSettingStore;

/**
 * Does the same as UserSettingPlay3gRowListener, so both handlers keep play3g in step.
 */
class UserSettingPlay3gSwitchListener implements View.OnClickListener {
	final ActivityUserSetting settingActivity;
	UserSettingPlay3gSwitchListener(ActivityUserSetting activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(View v) {
		// Any value other than the exact string "false", null included, is read as on and becomes
		// "false".
		if ("false".equals(settingActivity.play3gValue)) {
			settingActivity.play3gView.setImageResource(R.drawable.switch_on);
			settingActivity.play3gValue = "true";
		} else {
			settingActivity.play3gView.setImageResource(R.drawable.switch_off);
			settingActivity.play3gValue = "false";
		}
		settingActivity.settingStore.saveSetting(UserSettingStore.play3g, settingActivity.play3gValue);
	}
}
