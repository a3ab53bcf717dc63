/*
 * Handler on the settings activity that reacts only to message 1319, the code MoveDataThread sends
 * when a move ends, by calling onMoveDataFinished; other messages are ignored.
 */
package net.brasalia.ce.android.mobile;

import android.os.Handler;
import android.os.Message;

class UserSettingMessageHandler extends Handler {
	final ActivityUserSetting settingActivity;
	UserSettingMessageHandler(ActivityUserSetting activity) {
		settingActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1319) {
			settingActivity.onMoveDataFinished();
		}
	}
}
