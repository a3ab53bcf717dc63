/*
 * Posts a reply on a worker thread. It sends topicId, pendingText and subjectType to the reply
 * URL, stores the reply in postJson and closes the progress dialog if it is showing. On success it
 * sends 1321, which PostListHandler handles by showing a toast, clearing the box and refreshing.
 * On an error or a null reply it shows a toast through a Looper on this thread.
 */
package net.brasalia.ce.android.mobile;

import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

class ReplyPostThread extends Thread {
    final ActivityPostList activity;

    ReplyPostThread(ActivityPostList activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JsonHttpClient client = JsonHttpClient.getInstance(activity.getApplication());

        // 准备API调用参数
        HashMap<String,String> params = new HashMap<>();
        // tid and subjectType are turned into strings by concatenation with an empty string.
        params.put("tid",""+ activity.topicId);
        // pendingText was filled by ReplyClickListener only after its two-character check.
        params.put("content", activity.pendingText);
        params.put("SubjectType",""+ activity.subjectType);

        // postJson is shared with PostListLoadThread, so this reply overwrites the loaded list
        // JSON until the refresh fetches it again.
        activity.postJson = client.post(activity.resources.getString(R.string.api_url_reply_question), params);

        // 如果进度条存在，并且有效显示，那么把进度条关闭掉
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // 获取到活动的部分，判断页面载入的情况
        if (null != activity.postJson) {
            // 判断返回的结果，如果是success的话，通知界面处理
            if ("success".equals(activity.postJson.optString("result"))) {
                activity.handler.sendEmptyMessage(1321);
            } else {
                // A Looper, quit after the toast, so that it can be shown from this worker thread.
                Looper.prepare();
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
