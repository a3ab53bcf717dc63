/*
 * Hands each touch to the exercise activity's gesture detector; the event counts as consumed only
 * when the detector reports that it handled it.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;

//触控转发侦听器
class TouchForwardListener implements View.OnTouchListener
{
	final ActivityCourseExercise exerciseActivity;
	
	TouchForwardListener(ActivityCourseExercise exerciseActivity)
	{
		this.exerciseActivity=exerciseActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return exerciseActivity.gestureDetector.onTouchEvent(event);
	}
}
