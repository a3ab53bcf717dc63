/*
 * Handles taps on the download-over-3G switch image itself. It shares the activity's
 * download3gValue field with the row handler, so a tap on either flips the same value and saved
 * setting.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

import net.brasalia.ce.android.mobile2.R;
import net.brasalia.course.android.UserSettingStore;

/**
 * Does the same as UserSettingDownload3gRowListener, so both handlers keep download3g in step.
 */
class UserSettingDownload3gSwitchListener implements View.OnClickListener {
	final ActivityUserSetting settingActivity;
	UserSettingDownload3gSwitchListener(ActivityUserSetting activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(View v) {
		// The comparison starts from the constant, so a null value does not throw; it is treated
		// as on and switched off.
		if ("false".equals(settingActivity.download3gValue)) {
			settingActivity.download3gView.setImageResource(R.drawable.switch_on);
			settingActivity.download3gValue = "true";
		} else {
			settingActivity.download3gView.setImageResource(R.drawable.switch_off);
			settingActivity.download3gValue = "false";
		}
		settingActivity.settingStore.saveSetting(UserSettingStore.download3g, settingActivity.download3gValue);
	}
}
