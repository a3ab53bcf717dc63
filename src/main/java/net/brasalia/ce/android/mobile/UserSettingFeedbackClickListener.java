/*
 * Opens ActivityFeedback from the settings screen with a plain intent; nothing is passed to it and
 * no result is awaited.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;

class UserSettingFeedbackClickListener implements View.OnClickListener {
	final ActivityUserSetting settingActivity;
	UserSettingFeedbackClickListener(ActivityUserSetting activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(settingActivity, ActivityFeedback.class);
		settingActivity.startActivity(intent);
	}
}
