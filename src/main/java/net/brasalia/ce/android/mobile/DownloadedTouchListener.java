/*
 * Forwards every touch on the downloaded list to the activity's shared gesture detector; the
 * detector's result tells the view whether the event was consumed.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;

/**
 * 监听下载完成列表用户的滑动
 *
 */
class DownloadedTouchListener implements View.OnTouchListener {

	final ActivityDownloadManage activity;
	
	DownloadedTouchListener(ActivityDownloadManage activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		return activity.gestureDetector.onTouchEvent(event);
	}

}
