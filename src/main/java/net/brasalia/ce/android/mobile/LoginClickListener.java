/*
 * Validates the typed username and password for online login, stores them on the activity, shows a
 * progress dialog and starts LoginRequestThread, which reads those fields back from the activity.
 */
package net.brasalia.ce.android.mobile;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import net.brasalia.ce.android.mobile2.R;

//点击在线登录按钮事件
class LoginClickListener implements View.OnClickListener {
	
	final ActivityGroupLogin activity;
	
	LoginClickListener(ActivityGroupLogin activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		//获取用户输入内容
		activity.username = activity.usernameField.getText().toString();
		activity.password = activity.passwordField.getText().toString();
		// Usernames need at least two characters and passwords at least three; a shorter value
		// shows the field's hint as the toast and stops the login.
		if ((activity.username == null) || (activity.username.length() <= 1)) {
			Toast.makeText(activity, activity.usernameField.getHint(), Toast.LENGTH_SHORT).show();
			return;
		}
		if ((activity.password == null) || (activity.password.length() <= 2)) {
			Toast.makeText(activity, activity.passwordField.getHint(), Toast.LENGTH_SHORT).show();
			return;
		}
		//显示正在处理的对话提示
		String processingTips = activity.resources.getString(R.string.progressdialog_processing_tips);
		// A new progress dialog is created only when none is showing, so repeated taps do not
		// stack dialogs; it is indeterminate and can be cancelled.
		if ((activity.progressDialog == null) || (!activity.progressDialog.isShowing())) {
			activity.progressDialog = ProgressDialog.show(activity, null, processingTips, true, true);
		}
		//提交请求
		Thread thread = new LoginRequestThread(this);
		thread.start();
	}

}
