/*
 * Reload button handler for ActivityMyCourses; each click delegates entirely to the activity's
 * refreshCourses method.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

class CoursesReloadClickListener implements View.OnClickListener {
    final ActivityMyCourses activity;

    CoursesReloadClickListener(ActivityMyCourses activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.refreshCourses();
    }
}
