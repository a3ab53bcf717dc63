/*
 * Closes the feedback screen on click by finishing the activity, without submitting anything.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

/**
 * 点击返回按钮事件
 *
 */
class FeedbackBackClickListener implements View.OnClickListener {
	
	final ActivityFeedback activity;
	
	FeedbackBackClickListener(ActivityFeedback activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
