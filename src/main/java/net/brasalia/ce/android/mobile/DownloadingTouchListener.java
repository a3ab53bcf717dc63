/*
 * Sends each touch on the downloading list to the activity's shared gesture detector, the same one
 * the downloaded list uses, and returns whether it consumed the event.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;

/**
 * 监听下载中列表的手势
 *
 */
class DownloadingTouchListener implements View.OnTouchListener {
	
	final ActivityDownloadManage activity;

	DownloadingTouchListener(ActivityDownloadManage activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}

}
