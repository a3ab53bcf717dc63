/*
 * Passes each touch on the help page to the activity's gesture detector and reports whether the
 * detector consumed it.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;

/**
 * 使用帮助页面的返回手势
 *
 */
class HelpTouchListener implements View.OnTouchListener {
	
	final ActivityHelp activity;
	
	HelpTouchListener(ActivityHelp activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}

}
