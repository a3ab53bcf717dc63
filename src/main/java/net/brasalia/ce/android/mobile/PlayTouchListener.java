/*
 * Shows or hides the player controls on every touch of the watched view.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;

//触控侦听器
class PlayTouchListener implements View.OnTouchListener
{
	final ActivityCoursewarePlay playActivity;
	PlayTouchListener(ActivityCoursewarePlay playActivity)
	{
		this.playActivity=playActivity;
	}
	public boolean onTouch(View v, MotionEvent event) 
	{
		playActivity.toggleControllers();
		// Returning false leaves the event unconsumed, so the view still handles it.
		return false;
	}
}
