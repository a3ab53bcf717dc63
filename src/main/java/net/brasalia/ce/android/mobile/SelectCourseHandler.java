/*
 * Updates the course screen on the handler's thread. Message 1319 fills in the training name and
 * the two hour totals, sets a new SelectCourseAdapter from courseJson and sets resultChanged.
 * Message 1320, sent by the select and cancel threads on success, calls reloadCourses().
 */
package net.brasalia.ce.android.mobile;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import net.brasalia.ce.android.mobile2.R;

class SelectCourseHandler extends Handler {
    final ActivitySelectCourse activity;

    SelectCourseHandler(ActivitySelectCourse activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1319) {
            // 修改培训名称
            TextView trainingName = activity.findViewById(R.id.training_textview_trainingname);
            trainingName.setText(activity.courseJson.optString("trainingname"));
            TextView selected_0 = activity.findViewById(R.id.course_selected_time_0);
            TextView selected_1 = activity.findViewById(R.id.course_selected_time_1);
            // For example, a time0 of "12" is shown as "12学时"; if the key is missing, only "学时" is
            // shown.
            selected_0.setText(activity.courseJson.optString("time0") + "学时");
            selected_1.setText(activity.courseJson.optString("time1") + "学时");
            // 获取新的课程列表，并且用新的列表展现到课程页面中
            activity.courses = activity.courseJson.optJSONArray("courselist");
            if (activity.courses != null) {
                SelectCourseAdapter adapter = new SelectCourseAdapter(activity, activity.courses);
                activity.courseListView.setAdapter(adapter);
            }
            // resultChanged is set whenever 1319 arrives, even when courselist is missing.
            // SelectCourseDoneListener reads it to decide whether to return a result.
            activity.resultChanged=true;
        } else if (msg.what == 1320) {
            // 重新装载课程列表
            activity.reloadCourses();
        }
    }
}
