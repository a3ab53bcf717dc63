package net.brasalia.ce.android.mobile;

import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;

/**
 * Shows the first loaded subject (message 1319 from the load thread; 1320 when the load failed)
 * and turns the buttons back on that the type listeners disabled.
 */
class CourseExerciseHandler extends Handler {
	final ActivityCourseExercise activity;

	CourseExerciseHandler(ActivityCourseExercise activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// 1320 is handled like an empty result: the same reset happens, with no subjects.
		if (msg.what == 1319 || msg.what == 1320) {
			// 新数据从第一题开始
			activity.currentIndex = 0;
			activity.judgeButton.setEnabled(true);
			activity.singleChoiceButton.setEnabled(true);
			activity.multiChoiceButton.setEnabled(true);
			// Previous stays off because display restarts at index 0.
			activity.previousButton.setEnabled(false);
			// On 1320, courseData is not read.
			JSONArray subjects = msg.what == 1319 ? activity.courseData.optJSONArray("subjects") : null;
			boolean hasSubjects = subjects != null && subjects.length() > 0;
			// Next needs at least two subjects; with a single subject there is nothing to move to.
			activity.nextButton.setEnabled(hasSubjects && subjects.length() > 1);
			// Without subjects there is no answer to check, so the finish button stays off.
			activity.finishButton.setEnabled(hasSubjects);
			if (hasSubjects) {
				activity.showSubject();
			} else {
				// 没有题目时清空界面
				activity.subjectContainer.removeAllViews();
				activity.indicatorTextView.setText("");
				activity.answerTextView.setText("");
				activity.answerTextView.setCompoundDrawables(null, null, null, null);
				activity.analysisTextView.setText("");
			}
		}
	}
}
