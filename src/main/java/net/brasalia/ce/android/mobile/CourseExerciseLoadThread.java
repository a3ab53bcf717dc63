/*
 * Fetches exercise data for one course on a background thread. It posts tid, coursecode and type
 * from ActivityCourseExercise to the exercise API and stores the JSON reply in courseData. It then
 * dismisses the activity's progress dialog and signals the handler. The handler gets 1319 when
 * result is "success" and 1320 otherwise; in the failure case a toast shows the server's msg, or a
 * generic invalid-data message when no JSON came back.
 */
package net.brasalia.ce.android.mobile;

import android.content.res.Resources;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

class CourseExerciseLoadThread extends Thread {
    final ActivityCourseExercise activity;
    private final Resources resources;

    CourseExerciseLoadThread(ActivityCourseExercise activity, Resources res) {
        this.activity = activity;
        this.resources = res;
    }

    @Override
    public void run() {
        JsonHttpClient client = JsonHttpClient.getInstance(activity.getApplication());
        Map<String, String> data = new HashMap<>();
        // Concatenating with an empty string turns courseTid into its decimal text for the
        // string-only form map.
        data.put("tid", "" + activity.courseTid);
        data.put("coursecode", activity.courseCode);
        data.put("type", activity.courseTag);
        activity.courseData = client.post(resources.getString(R.string.api_url_course_exercise), data);

        activity.progressDialog.dismiss();

        if (activity.courseData != null) {
            if ("success".equals(activity.courseData.optString("result"))) {
                activity.handler.sendEmptyMessage(1319);
            } else {
                activity.handler.sendEmptyMessage(1320);
                // The toast is created on this worker thread, which needs its own prepared Looper
                // for loop() to run.
                Looper.prepare();
                Toast.makeText(activity, activity.courseData.optString("msg"), Toast.LENGTH_SHORT).show();
                LooperQuitTask.schedule();
                Looper.loop();
            }
        } else {
            activity.handler.sendEmptyMessage(1320);
            Looper.prepare();
            Toast.makeText(activity, resources.getString(R.string.http_result_invalid_data), Toast.LENGTH_SHORT).show();
            LooperQuitTask.schedule();
            Looper.loop();
        }
    }
}
