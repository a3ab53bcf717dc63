/*
 * Back button handler for ActivityMyCourses that only finishes the activity, returning to the
 * screen that started it.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

class CoursesBackClickListener implements View.OnClickListener {
    final ActivityMyCourses activity;

    CoursesBackClickListener(ActivityMyCourses activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
