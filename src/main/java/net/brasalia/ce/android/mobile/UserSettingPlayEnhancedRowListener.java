/*
 * Row handler for the enhanced-playback setting: each tap flips playEnhancedValue, updates the
 * switch image and persists the value under UserSettingStore.playEnhanced.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

import net.brasalia.ce.android.mobile2.R;
import net.brasalia.course.android.UserSettingStore;

class UserSettingPlayEnhancedRowListener implements View.OnClickListener {
	final ActivityUserSetting settingActivity;
	UserSettingPlayEnhancedRowListener(ActivityUserSetting activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only the exact string "false" switches on; null or any other string is treated as on and
		// switched off.
		if ("false".equals(settingActivity.playEnhancedValue)) {
			settingActivity.playEnhancedView.setImageResource(R.drawable.switch_on);
			settingActivity.playEnhancedValue = "true";
		} else {
			settingActivity.playEnhancedView.setImageResource(R.drawable.switch_off);
			settingActivity.playEnhancedValue = "false";
		}
		settingActivity.settingStore.saveSetting(UserSettingStore.playEnhanced, settingActivity.playEnhancedValue);
	}
}
