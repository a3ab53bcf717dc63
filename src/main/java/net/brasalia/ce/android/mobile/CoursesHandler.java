/*
 * Runs on the handler's owning thread. On message 1319 it binds a fresh CourseListAdapter to the
 * course list, then expands every group so all courses show at once.
 */
package net.brasalia.ce.android.mobile;

import android.os.Handler;
import android.os.Message;

class CoursesHandler extends Handler {
    final ActivityMyCourses activity;

    CoursesHandler(ActivityMyCourses activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1319) {
            CourseListAdapter adapter = new CourseListAdapter(activity, activity, activity.db);
            activity.courseListView.setAdapter(adapter);
            int count = activity.courses.size();
            for (int i = 0; i < count; ++i) {
                activity.courseListView.expandGroup(i);
            }
        }
    }
}
