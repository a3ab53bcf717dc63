/*
 * Keeps the remember-password choice in two places: the persistent setting, as the string "true"
 * or "false", and the activity's savePassword flag for the current screen.
 */
package net.brasalia.ce.android.mobile;

import android.widget.CompoundButton;

import net.brasalia.course.android.UserSettingStore;

//点击记住密码的单选框
class RememberPasswordListener implements
		android.widget.CompoundButton.OnCheckedChangeListener {
	
	final ActivityGroupLogin activity;

	RememberPasswordListener(ActivityGroupLogin activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean ischecked) {
		if(ischecked) {
			activity.keyValueStore.saveSetting(UserSettingStore.savePassword, "true");
			activity.savePassword = true;
		} else {
			activity.keyValueStore.saveSetting(UserSettingStore.savePassword, "false");
			activity.savePassword = false;
		}
	}

}
