/*
 * Closes the exercise screen by finishing ActivityCourseExercise when its close button is clicked.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

//关闭按钮监听器
class CloseListener implements View.OnClickListener
{
	final ActivityCourseExercise exerciseActivity;
	
	CloseListener(ActivityCourseExercise exerciseActivity)
	{
		this.exerciseActivity=exerciseActivity;
	}

	@Override
	public void onClick(View v) {
		this.exerciseActivity.finish();
	}
}
