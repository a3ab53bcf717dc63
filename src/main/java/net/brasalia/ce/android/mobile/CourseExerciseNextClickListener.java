/*
 * Advances the exercise activity to the next subject, keeps the previous and next buttons enabled
 * to match the new index, then calls showSubject.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

import org.json.JSONArray;

class CourseExerciseNextClickListener implements View.OnClickListener {
	final ActivityCourseExercise exerciseActivity;
	CourseExerciseNextClickListener(ActivityCourseExercise activity) {
		exerciseActivity = activity;
	}

	@Override
	public void onClick(View v) {
		if (exerciseActivity.courseData != null) {
			JSONArray subjects = exerciseActivity.courseData.optJSONArray("subjects");
			// 下一道题
			if (exerciseActivity.currentIndex < subjects.length()-1) {
				exerciseActivity.currentIndex++;
			}
			// Checked after the increment: with 5 subjects and index 3, the index becomes 4, the
			// last position, so next is disabled.
			if (exerciseActivity.currentIndex >= subjects.length()-1) {
				exerciseActivity.nextButton.setEnabled(false);
			}
			if (exerciseActivity.currentIndex > 0) {
				exerciseActivity.previousButton.setEnabled(true);
			}
			exerciseActivity.showSubject();
		}
	}
}
