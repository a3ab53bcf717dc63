/*
 * Passes touches to the activity's gesture detector; its return value tells the view whether the
 * event was consumed.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class StudyInfoTouchListener implements OnTouchListener {
	final ActivityStudyInfo activity;
	
	StudyInfoTouchListener(ActivityStudyInfo activity){
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}

}
