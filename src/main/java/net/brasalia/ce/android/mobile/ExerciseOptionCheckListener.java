/*
 * Grades an exercise as soon as an option is checked: it compares the chosen value with the
 * activity's answer, marks the answer line with a correct or wrong icon, and shows the right
 * answer and the analysis.
 */
package net.brasalia.ce.android.mobile;

import android.widget.RadioGroup;

/**
 * 选项选择的点击事件
 *
 */
class ExerciseOptionCheckListener implements
		android.widget.RadioGroup.OnCheckedChangeListener {
	final ActivityCourseExercise activity;

	ExerciseOptionCheckListener(ActivityCourseExercise activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked button id is passed to getString, so each option's id must resolve to a
		// string resource holding its value.
		String myanswer = activity.resources.getString(checkedId);//获取选项的值
		activity.analysisTextView.setCompoundDrawables(null, null, null, null);

		// Compared with equals, so the value must match exactly.
		if (activity.answer.equals(myanswer)) {
			// 答案正确
			activity.answerTextView.setCompoundDrawables(
					activity.correctDrawable, null, null, null);
		} else {
			activity.answerTextView.setCompoundDrawables(activity.wrongDrawable,
					null, null, null);
		}

		activity.answerTextView.setText("正确答案是：" + activity.answer);
		activity.analysisTextView.setText(activity.analysis);
	}

}
