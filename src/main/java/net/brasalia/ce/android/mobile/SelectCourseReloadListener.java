/*
 * Reload button of course selection. A click calls reloadCourses(), the same method that
 * SelectCourseHandler calls on 1320.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

class SelectCourseReloadListener implements View.OnClickListener {
    final ActivitySelectCourse activity;

    SelectCourseReloadListener(ActivitySelectCourse activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 重新加载课程
        activity.reloadCourses();
    }
}
