/*
 * Completes an online login when message 1319 arrives: it records online mode, the name and the
 * user id in the app config, inserts or updates the stored login record, then opens ActivityMain
 * and closes the login screen. It reads the username, password and groupJson that the login thread
 * left on the activity.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import net.brasalia.course.android.AppSettings;

//当登录请求成功时执行后续跳转动作
class LoginSuccessHandler extends Handler {
    
	final ActivityGroupLogin activity;
	
	LoginSuccessHandler(ActivityGroupLogin activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		if (message.what == 1319) {
			//将本次登录的信息保存到配置中
			//登录方式要保存
			activity.appConfig.setLoginMode(AppSettings.MODE_ONLINE);
			activity.appConfig.setLoginName(activity.username);
			activity.appConfig.setLoginId(activity.groupJson.optInt("userid"));
			//检查是否已存在登录用户
			if(!activity.loginStore.loadByNameGroupAndType(activity.username, activity.appConfig.getGroupCode(), activity.appConfig.getLoginType())) {
				//保存用户及登录信息
				activity.loginStore.setUserId(activity.appConfig.getLoginId());
				activity.loginStore.setUserName(activity.username);
				activity.loginStore.setPassword(activity.password);
				activity.loginStore.setLastDate(System.currentTimeMillis());
				activity.loginStore.setGroupCode(activity.appConfig.getGroupCode());
				activity.loginStore.setLoginType(activity.appConfig.getLoginType());
				activity.loginStore.insert();
			} else {
				//更新用户登录信息
				activity.loginStore.setPassword(activity.password);
				activity.loginStore.setLastDate(System.currentTimeMillis());
				activity.loginStore.update();
			}
			
			Intent intent = new Intent(activity, ActivityMain.class);
			
			// Missing update keys arrive as "" through optString, and lastlength arrives as 0
			// through optInt.
			intent.putExtra("lastversion", activity.groupJson.optString("lastversion"));
			intent.putExtra("lastupdate", activity.groupJson.optString("lastupdate"));
			intent.putExtra("lasturl", activity.groupJson.optString("lasturl"));
			intent.putExtra("lastlength", activity.groupJson.optInt("lastlength"));
			
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
