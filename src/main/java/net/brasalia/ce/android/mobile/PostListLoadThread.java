/*
 * Loads the posts of one topic on a worker thread. It sends a GET request carrying topicId, stores
 * the reply in postJson and closes the progress dialog if it is showing. On success it sends 1319
 * for PostListHandler to build the list. On an error or a null reply it shows a toast through a
 * Looper prepared on this thread.
 */
package net.brasalia.ce.android.mobile;

import android.os.Looper;
import android.widget.Toast;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

class PostListLoadThread extends Thread {
    final ActivityPostList activity;

    PostListLoadThread(ActivityPostList activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JsonHttpClient client = JsonHttpClient.getInstance(activity.getApplication());

        // 以GET方式取帖子列表
        activity.postJson = client.get(activity.resources.getString(R.string.api_url_post_list) + "?tid=" + activity.topicId);

        // 如果进度条存在，并且有效显示，那么把进度条关闭掉
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // 获取到活动的部分，判断页面载入的情况
        if (null != activity.postJson) {
            // 判断返回的结果，如果是success的话，通知界面处理
            if ("success".equals(activity.postJson.optString("result"))) {
                activity.handler.sendEmptyMessage(1319);
            } else {
                // Toasts need a Looper here; loop() returns after the toast's time.
                Looper.prepare();
                // The error text is taken from "detail", not from "msg" as in the news and course
                // threads.
                Toast.makeText(activity.getApplication(), activity.postJson.optString("detail"), Toast.LENGTH_SHORT).show();
                LooperQuitTask.schedule();
                Looper.loop();
            }
        } else {
            // For a null reply the Looper steps are the same, with a fixed message from resources.
            Looper.prepare();
            Toast.makeText(activity.getApplication(), activity.resources.getString(R.string.http_result_invalid_data), Toast.LENGTH_SHORT).show();
            LooperQuitTask.schedule();
            Looper.loop();
        }
    }
}
