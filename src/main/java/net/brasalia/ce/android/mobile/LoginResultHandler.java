/*
 * Completes a successful login in ActivityLogin when message 1319 arrives. It records online mode,
 * the user name and the server's userid in app settings. It then saves a new login record, or
 * refreshes the existing one, for this name, group and login type. Finally it opens ActivityMain,
 * forwarding the update fields from the login response as intent extras, and finishes the login
 * screen.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import net.brasalia.course.android.AppSettings;

class LoginResultHandler extends Handler {
    final ActivityLogin activity;

    LoginResultHandler(ActivityLogin activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1319) {
            // 保存登录成功会话
            activity.appConfig.setLoginMode(AppSettings.MODE_ONLINE);
            activity.appConfig.setLoginName(activity.username);
            // optInt yields 0 when the response has no userid key.
            activity.appConfig.setLoginId(activity.responseJson.optInt("userid"));

            // When no stored record matches, the setters fill a new row for insert. When one
            // matches, only the password and last-login time change before update.
            if (! activity.loginStore.loadByNameGroupAndType(activity.username, activity.appConfig.getGroupCode(), activity.appConfig.getLoginType())) {
                // 保存新的登录记录
                activity.loginStore.setUserId(activity.appConfig.getLoginId());
                activity.loginStore.setUserName(activity.username);
                activity.loginStore.setPassword(activity.password);
                activity.loginStore.setLastDate(System.currentTimeMillis());
                activity.loginStore.setGroupCode(activity.appConfig.getGroupCode());
                activity.loginStore.setLoginType(activity.appConfig.getLoginType());
                activity.loginStore.insert();
            }
            else {
                activity.loginStore.setPassword(activity.password);
                activity.loginStore.setLastDate(System.currentTimeMillis());
                activity.loginStore.update();
            }

            Intent intent = new Intent(activity, ActivityMain.class);

            intent.putExtra("lastversion", activity.responseJson.optString("lastversion"));
            intent.putExtra("lastupdate", activity.responseJson.optString("lastupdate"));
            intent.putExtra("lasturl", activity.responseJson.optString("lasturl"));
            intent.putExtra("lastlength", activity.responseJson.optInt("lastlength"));
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
