/*
 * Posts the feedback text, package name and app version to the feedback API off the UI thread,
 * keeps the parsed reply in activity.feedbackJson, and closes the loading dialog. A reply whose
 * result is "success" becomes message 1319 on the activity's handler. Any other reply shows its
 * detail text, and a missing reply shows the invalid-data message.
 */
package net.brasalia.ce.android.mobile;

import android.content.res.Resources;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

/**
 * 提交反馈信息的异步线程
 *
 */
class FeedbackSubmitThread extends Thread {

	private final Resources resources;
	final ActivityFeedback activity;

	FeedbackSubmitThread(ActivityFeedback activity, Resources resources) {
		super();
		this.activity = activity;
		this.resources = resources;
	}

	@Override
	public void run() {
		JsonHttpClient http = JsonHttpClient.getInstance(activity.getApplication());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("feedback", activity.contentEdit.getText().toString());
		params.put("appname", activity.getPackageName());
		params.put("appversion", resources.getString(R.string.app_version));

		// 发送请求
		activity.feedbackJson = http.post(
				resources.getString(R.string.api_url_feedback), params);

		// The dialog is closed whatever the outcome, before the reply is examined.
		if ((activity.loadingDialog != null) && (activity.loadingDialog.isShowing())) {
			activity.loadingDialog.dismiss();
		}

		// 请求成功时返回result=success，否则显示detail
		if (activity.feedbackJson != null) {
			// optString returns "" when result is absent, which takes the failure branch.
			if ("success".equals(activity.feedbackJson
					.optString("result"))) {
				// 通知UI线程显示结果
				activity.handler.sendEmptyMessage(1319);
			} else {
				// 在线程中无法直接显示提示，需要这么修改一下，不然会报错
				Looper.prepare();
				Toast.makeText(activity.getApplication(),
						activity.feedbackJson.optString("detail"),
						Toast.LENGTH_SHORT).show();
				// A Toast needs a looper on the calling thread, hence prepare(); the quit task is
				// scheduled before loop() because loop() blocks this thread until its looper
				// quits.
				LooperQuitTask.schedule();
				Looper.loop();
			}
		} else {
			// 在线程中无法直接显示提示，需要这么修改一下，不然会报错
			Looper.prepare();
			Toast.makeText(activity.getApplication(),
					resources.getString(R.string.http_result_invalid_data),
					Toast.LENGTH_SHORT).show();
			LooperQuitTask.schedule();
			Looper.loop();
		}
	}

}
