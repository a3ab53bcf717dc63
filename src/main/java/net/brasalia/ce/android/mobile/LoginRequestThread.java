/*
 * Sends the online login request off the UI thread, using the credentials LoginClickListener left
 * on the activity plus group code, login type, device details, app name, version and display info.
 * The parsed reply goes to activity.groupJson, and the progress dialog is then closed. On result
 * "success" the user id is kept and message 1319 goes to ActivityGroupLogin's static handler;
 * every other outcome shows a toast from this thread.
 */
package net.brasalia.ce.android.mobile;

import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

//异步线程提交登录请求
class LoginRequestThread extends Thread {
	
	final LoginClickListener clickListener;
	
	LoginRequestThread(LoginClickListener clickListener) {
		super();
		this.clickListener = clickListener;
	}
    @Override
    public void run() {
    	Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", clickListener.activity.username);
		params.put("groupcode", clickListener.activity.appConfig.getGroupCode());
		params.put("LoginType", String.valueOf(clickListener.activity.appConfig.getLoginType()));
		params.put("userpwd", clickListener.activity.password);
		
		params.put("model", Build.MODEL);
		params.put("deviceSN", Build.SERIAL);
		params.put("osversion", Build.VERSION.RELEASE);
		
		params.put("appname", clickListener.activity.getPackageName());
		params.put("appversion", clickListener.activity.resources.getString(R.string.app_version));
		params.put("display", clickListener.activity.displayInfo);

		// 发送请求
		JsonHttpClient http = JsonHttpClient.getInstance(clickListener.activity.getApplication());
		clickListener.activity.groupJson = http.post(clickListener.activity.resources
				.getString(R.string.api_url_login), params);

		if ((clickListener.activity.progressDialog != null) && (clickListener.activity.progressDialog.isShowing())) {
			clickListener.activity.progressDialog.dismiss();
		}
		// 请求成功时返回result=success，失败时返回result=fail并显示msg
		if (clickListener.activity.groupJson != null) {
			// optString returns "" for a missing result, which ends in the invalid-data toast;
			// optInt gives 0 for a missing userid.
			if ("success".equals(clickListener.activity.groupJson
					.optString("result"))) {
				// 保存请求结果备用
				clickListener.activity.userId = String.valueOf(clickListener.activity.groupJson
						.optInt("userid"));
				// 通知UI线程显示结果
				ActivityGroupLogin.handler.sendEmptyMessage(1319);
			} else {
				// A "fail" reply shows the server's msg text; any other result value counts as
				// invalid data.
				if ("fail".equals(clickListener.activity.groupJson
						.optString("result"))) {
					Looper.prepare();
					Toast.makeText(clickListener.activity,
							clickListener.activity.groupJson.optString("msg"),
							Toast.LENGTH_SHORT).show();
					// Toast needs a looper on this thread; the quit task is scheduled before
					// loop(), which blocks until the looper quits.
					LooperQuitTask.schedule();
					Looper.loop();
				} else {
					// 在线程中无法直接显示提示，需要这么修改一下，不然会报错
					Looper.prepare();
					Toast.makeText(clickListener.activity,
							clickListener.activity.resources
									.getString(R.string.http_result_invalid_data),
							Toast.LENGTH_SHORT).show();
					LooperQuitTask.schedule();
					Looper.loop();
				}
			}
		} else {
			// 在线程中无法直接显示提示，需要这么修改一下，不然会报错
			Looper.prepare();
			Toast.makeText(clickListener.activity,
					clickListener.activity.resources
							.getString(R.string.http_result_invalid_data),
					Toast.LENGTH_SHORT).show();
			LooperQuitTask.schedule();
			Looper.loop();
		}
    }
}
