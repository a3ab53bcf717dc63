/*
 * Enrols the user in the chosen course on a worker thread. It posts the training id and the
 * selected course code to the select-course URL and stores the reply in courseJson. On success it
 * sends 1320 so the handler reloads the courses. On an error or a null reply it shows a toast from
 * this thread through a Looper it prepares.
 */
package net.brasalia.ce.android.mobile;

import android.content.res.Resources;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

class SelectCourseThread extends Thread {
    final ActivitySelectCourse activity;
    private final Resources resources;

    SelectCourseThread(ActivitySelectCourse activity, Resources resources) {
        this.activity = activity;
        this.resources = resources;
    }

    @Override
    public void run() {
        JsonHttpClient client = JsonHttpClient.getInstance(activity.getApplication());
        // 准备请求参数
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns trainingId into its decimal text. selectedCourse was set by
        // CourseItemClickListener before the confirm dialog opened.
        params.put("tid", "" + activity.trainingId);
        params.put("coursecode", activity.selectedCourse);
        activity.courseJson = client.post(this.resources.getString(R.string.api_url_selectcourse), params);
        // The dialog is closed before the reply is checked, so it closes on every outcome.
        activity.progressDialog.dismiss();
        if (null != activity.courseJson) {
            // 判断返回的结果，如果是success的话，重新装载课程列表
            if ("success".equals(activity.courseJson.optString("result"))) {
                activity.handler.sendEmptyMessage(1320);
            } else {
                // The Looper lets the toast show, and loop() returns after the toast's time.
                Looper.prepare();
                Toast.makeText(this.activity.getApplication(), activity.courseJson.optString("msg"), Toast.LENGTH_SHORT).show();
                LooperQuitTask.schedule();
                Looper.loop();
            }
        } else {
            // For a null reply the Looper steps are the same, with a fixed message from resources.
            Looper.prepare();
            Toast.makeText(this.activity.getApplication(), resources.getString(R.string.http_result_invalid_data), Toast.LENGTH_SHORT).show();
            LooperQuitTask.schedule();
            Looper.loop();
        }
    }
}
