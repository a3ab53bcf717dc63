/*
 * Cancels the selected course enrolment on a worker thread. It posts the chosen oiid to the
 * cancel-course URL and stores the JSON reply in the activity's courseJson. On success it sends
 * 1320 to the activity's handler. On an error or a null reply it shows a toast from this thread
 * through a Looper it prepares itself.
 */
package net.brasalia.ce.android.mobile;

import android.content.res.Resources;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

/**
 * Background worker that cancels the enrolment identified by selectedOiid, the clicked course's
 * oiid.
 */
class CancelCourseThread extends Thread {
    final ActivitySelectCourse activity;
    private final Resources resources;

    CancelCourseThread(ActivitySelectCourse activity, Resources resources) {
        this.activity = activity;
        this.resources = resources;
    }

    @Override
    public void run() {
        JsonHttpClient client = JsonHttpClient.getInstance(activity.getApplication());
        // 准备请求参数
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns the oiid into its decimal text, so 57 is sent as "57".
        // CourseItemClickListener sets the oiid before the confirm dialog appears.
        params.put("oiid", "" + activity.selectedOiid);
        // The reply overwrites courseJson, which SelectCourseHandler also reads for 1319, so the
        // list data held there is replaced by this cancel reply.
        activity.courseJson = client.post(this.resources.getString(R.string.api_url_cancelcourse), params);
        // The dialog is closed before the reply is checked, so it closes on every outcome.
        activity.progressDialog.dismiss();
        if (null != activity.courseJson) {
            // 判断返回的结果，如果是success的话，重新装载课程列表
            if ("success".equals(activity.courseJson.optString("result"))) {
                // SelectCourseHandler answers 1320 by calling reloadCourses(), so the list refresh
                // runs on the handler's thread, not here.
                activity.handler.sendEmptyMessage(1320);
            } else {
                // A Looper, quit after the toast, so the server's "msg" text can be toasted from this thread.
                Looper.prepare();
                Toast.makeText(this.activity.getApplication(), activity.courseJson.optString("msg"), Toast.LENGTH_SHORT).show();
                LooperQuitTask.schedule();
                Looper.loop();
            }
        } else {
            // For a null reply the Looper steps are the same as in the failure branch, but the
            // toast uses a fixed resource message instead of server text.
            Looper.prepare();
            Toast.makeText(this.activity.getApplication(), resources.getString(R.string.http_result_invalid_data), Toast.LENGTH_SHORT).show();
            LooperQuitTask.schedule();
            Looper.loop();
        }
    }
}
