/*
 * Checks the feedback text before submitting: fewer than two characters, such as an empty box or
 * "a", only shows a toast, while "ok" or anything longer goes on to the activity's submitFeedback.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.widget.Toast;

/**
 * 工具条的提交按钮事件
 *
 */
class FeedbackSubmitClickListener implements View.OnClickListener {
	
	final ActivityFeedback activity;
	
	FeedbackSubmitClickListener(ActivityFeedback activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String feedbackContent = activity.contentEdit.getText().toString();
		if(feedbackContent.length() < 2) {
			Toast.makeText(activity.getApplication(), "请输入您的反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		activity.submitFeedback();
	}

}
