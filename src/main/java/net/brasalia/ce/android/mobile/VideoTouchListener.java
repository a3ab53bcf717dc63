/*
 * Touch on the video: shows or hides the controls.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;

//触控侦听器（Vitamio播放界面），显示或隐藏控制面板
class VideoTouchListener implements View.OnTouchListener
{
	final ActivityCoursewarePlayVitamio activity;
	VideoTouchListener(ActivityCoursewarePlayVitamio activity)
	{
		this.activity=activity;
	}
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Called for every touch event that reaches this listener.
		activity.toggleControllers();
		// Returns false, so the touch is not consumed and the view still gets the event.
		return false;
	}
}
