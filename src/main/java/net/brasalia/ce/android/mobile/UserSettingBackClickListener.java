/*
 * Back-button handler for the settings screen; finishing the activity returns to the screen that
 * opened it.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

class UserSettingBackClickListener implements View.OnClickListener {
	final ActivityUserSetting settingActivity;
	UserSettingBackClickListener(ActivityUserSetting activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(View v) {
		settingActivity.finish();
	}
}
