/*
 * Switches the exercise screen to single-choice questions. It sets courseTag from a resource,
 * disables the type and navigation buttons, hides the finish button and reloads the data.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

import net.brasalia.ce.android.mobile2.R;

class ExerciseSingleSubjectListener implements View.OnClickListener {
    final ActivityCourseExercise activity;

    ExerciseSingleSubjectListener(ActivityCourseExercise activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 切换到单选题型
        activity.courseTag = activity.resources.getString(R.string.api_const_subject_single);
        // 禁用普通按钮
        activity.judgeButton.setEnabled(false);
        // loadData() is called after courseTag is set, so the reload already uses the
        // single-choice tag.
        activity.singleChoiceButton.setEnabled(false);
        activity.multiChoiceButton.setEnabled(false);
        activity.nextButton.setEnabled(false);
        activity.previousButton.setEnabled(false);
        // 将finishButton隐藏起来
        activity.finishButton.setVisibility(View.INVISIBLE);
        // 重新装载数据
        activity.loadData();
    }
}
