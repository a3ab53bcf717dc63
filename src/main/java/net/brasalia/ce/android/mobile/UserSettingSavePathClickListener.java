/*
 * Opens ActivitySelectSavePath with the current savePath as its "savepath" extra and waits for a
 * result; the choice comes back to the settings activity's onActivityResult under request code
 * 1911.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;

class UserSettingSavePathClickListener implements View.OnClickListener {
	final ActivityUserSetting settingActivity;
	UserSettingSavePathClickListener(ActivityUserSetting activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(settingActivity, ActivitySelectSavePath.class);
		intent.putExtra("savepath", settingActivity.savePath);
		settingActivity.startActivityForResult(intent, 1911);
	}
}
