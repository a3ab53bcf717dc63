/*
 * Switches the exercise page to judge questions. It sets the activity's course tag to the
 * judge-subject constant, disables the three type buttons and the next and previous buttons, and
 * hides finish. It then calls loadData, with the tag already set.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

import net.brasalia.ce.android.mobile2.R;

class ExerciseJudgeSubjectListener implements View.OnClickListener {

    final ActivityCourseExercise activity;
    
    ExerciseJudgeSubjectListener(ActivityCourseExercise activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        activity.courseTag = activity.resources.getString(R.string.api_const_subject_judge);
        activity.judgeButton.setEnabled(false);
        activity.singleChoiceButton.setEnabled(false);
        activity.multiChoiceButton.setEnabled(false);
        activity.nextButton.setEnabled(false);
        activity.previousButton.setEnabled(false);
        activity.finishButton.setVisibility(View.INVISIBLE);
        activity.loadData();
    }
}
