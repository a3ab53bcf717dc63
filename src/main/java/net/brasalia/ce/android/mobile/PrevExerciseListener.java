/*
 * Steps the exercise screen back one subject and updates the previous and next buttons before
 * showing it.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

import org.json.JSONArray;

//上一题按钮监听器
class PrevExerciseListener implements View.OnClickListener
{
	final ActivityCourseExercise exerciseActivity;
	
	PrevExerciseListener(ActivityCourseExercise exerciseActivity)
	{
		this.exerciseActivity=exerciseActivity;
	}

	@Override
	public void onClick(View v) {
		if(exerciseActivity.courseData!=null)
		{
			JSONArray subjects=exerciseActivity.courseData.optJSONArray("subjects");
			// The index never drops below 0. At 0 the previous button is disabled, and next is
			// enabled unless the index is the last entry of subjects; for example, going back from
			// 3 to 2 of 5 enables it.
			if(exerciseActivity.currentIndex>0)
				exerciseActivity.currentIndex--;
			if(exerciseActivity.currentIndex<=0)
				exerciseActivity.previousButton.setEnabled(false);
			if(exerciseActivity.currentIndex<subjects.length()-1)
				exerciseActivity.nextButton.setEnabled(true);
			exerciseActivity.showSubject();
		}
	}
}
