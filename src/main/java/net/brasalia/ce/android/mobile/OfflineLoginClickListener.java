/*
 * Logs in without the network by checking the typed credentials against the login record saved on
 * the device for the configured group code and login type. The same length rules as online login
 * apply. On a match, the app config is set to offline mode with the stored user id, and
 * ActivityMain opens without update extras.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import net.brasalia.course.android.AppSettings;

//点击离线登录按钮事件
class OfflineLoginClickListener implements View.OnClickListener {
	
	final ActivityGroupLogin activity;
	
	OfflineLoginClickListener(ActivityGroupLogin activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		//获取用户输入内容
		activity.username = activity.usernameField.getText().toString();
		activity.password = activity.passwordField.getText().toString();
		if ((activity.username == null) || (activity.username.length() <= 1)) {
			Toast.makeText(activity, activity.usernameField.getHint(), Toast.LENGTH_SHORT).show();
			return;
		}
		if ((activity.password == null) || (activity.password.length() <= 2)) {
			Toast.makeText(activity, activity.passwordField.getHint(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		//进行身份验证，需要输入的用户名和密码与本设备保存的用户名和密码以及机构id相同才能验证通过
		if(activity.loginStore.loadByGroupAndType(activity.appConfig.getGroupCode(), activity.appConfig.getLoginType())) {
			// Both name and password must equal the stored record exactly, letter case included.
			if(activity.username.equals(activity.loginStore.getUserName()) && activity.password.equals(activity.loginStore.getPassword())) {
				//登录方式要保存
				activity.appConfig.setLoginMode(AppSettings.MODE_OFFLINE);
				activity.appConfig.setLoginName(activity.username);
				activity.appConfig.setLoginId(activity.loginStore.getUserId());
				Intent intent = new Intent(activity, ActivityMain.class);
				
				activity.startActivity(intent);
				activity.finish();
			} else {
				Toast.makeText(activity, "不能通过验证", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "本地无记住的用户信息，无法验证", Toast.LENGTH_SHORT).show();
		}
	}

}
