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
            activity.appConfig.setLoginId(activity.responseJson.optInt("userid"));

            if (! activity.groupStore.loadByNameGroupAndType(activity.username, activity.appConfig.getGroupCode(), activity.appConfig.getLoginType())) {
                // 保存新的登录记录
                activity.groupStore.setUserId(activity.appConfig.getLoginId());
                activity.groupStore.setUserName(activity.username);
                activity.groupStore.setPassword(activity.password);
                activity.groupStore.setLastDate(System.currentTimeMillis());
                activity.groupStore.setGroupCode(activity.appConfig.getGroupCode());
                activity.groupStore.setLoginType(activity.appConfig.getLoginType());
                activity.groupStore.insert();
            }
            else {
                activity.groupStore.setPassword(activity.password);
                activity.groupStore.setLastDate(System.currentTimeMillis());
                activity.groupStore.update();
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
