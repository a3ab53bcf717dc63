/*
 * Handles the click that selects multiple-choice questions. It stores the multi-choice tag from
 * string resources in the activity's courseTag, disables the three question-type buttons and the
 * next and previous buttons, makes the finish button visible but disabled, and then calls loadData
 * on the activity.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.view.View.OnClickListener;

import net.brasalia.ce.android.mobile2.R;

/**
 * Switches the exercise to multiple-choice questions. Navigation is disabled until the loaded data
 * enables it again.
 */
class ExerciseMultiSubjectListener implements OnClickListener {
	final ActivityCourseExercise activity;
	ExerciseMultiSubjectListener(ActivityCourseExercise activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.courseTag = activity.resources.getString(R.string.api_const_subject_multi);
		activity.judgeButton.setEnabled(false);
		activity.singleChoiceButton.setEnabled(false);
		activity.multiChoiceButton.setEnabled(false);
		activity.nextButton.setEnabled(false);
		activity.previousButton.setEnabled(false);
		activity.finishButton.setVisibility(View.VISIBLE);
		activity.finishButton.setEnabled(false);
		activity.loadData();
	}
}
