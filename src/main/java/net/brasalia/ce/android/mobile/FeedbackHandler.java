/*
 * Runs on the looper of the thread that created it and reacts only to message 1319, which the
 * submit thread sends on success: it confirms with a toast and closes the screen.
 */
package net.brasalia.ce.android.mobile;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

// 接收http请求的响应数据，并根据处理结果做简单提示
class FeedbackHandler extends Handler {
	
	final ActivityFeedback activity;

	FeedbackHandler(ActivityFeedback activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 1319) {
			Toast.makeText(activity.getApplication(), "提交成功，感谢您的反馈！",
					Toast.LENGTH_SHORT).show();
			//结束当前组件
			activity.finish();
		}
	}
}
