/*
 * Done button of course selection. If resultChanged is set, it returns result code 1911 with the
 * activity's own launch intent; either way it then finishes the activity.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;

class SelectCourseDoneListener implements View.OnClickListener {
    final ActivitySelectCourse activity;

    SelectCourseDoneListener(ActivitySelectCourse activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 课程有变动时返回结果，然后关闭本窗口
        if (activity.resultChanged) {
            // The intent that started the activity is reused as the result data, so the caller
            // gets back its own extras.
            Intent intent = activity.getIntent();
            activity.setResult(1911, intent);
        }
        activity.finish();
    }
}
