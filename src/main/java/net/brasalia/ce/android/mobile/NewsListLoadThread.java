/*
 * Fetches the news list on a worker thread with a GET request whose query carries the group code
 * from appSettings. It stores the reply in newsJson and closes the progress dialog if it is
 * showing. On success it sends 1319 for NewsListHandler to fill the list. On an error or a null
 * reply it shows a toast through a Looper set up on this thread.
 */
package net.brasalia.ce.android.mobile;

import android.os.Looper;
import android.widget.Toast;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

class NewsListLoadThread extends Thread {
    final ActivityNewsList activity;

    NewsListLoadThread(ActivityNewsList activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JsonHttpClient client = JsonHttpClient.getInstance(activity.getApplication());

        // 以GET方式取新闻列表
        activity.newsJson = client.get(activity.resources.getString(R.string.api_url_newslist) + "?groupcode=" + activity.appSettings.getGroupCode());

        // 如果进度条存在，并且有效显示，那么把进度条关闭掉
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // 获取到活动的部分，判断页面载入的情况
        if (null != activity.newsJson) {
            // 判断返回的结果，如果是success的话，通知界面处理
            if ("success".equals(activity.newsJson.optString("result"))) {
                activity.handler.sendEmptyMessage(1319);
            } else {    // 否则显示错误信息
                Looper.prepare();
                // The toast shows the server's "msg" field; optString returns an empty string when
                // that key is absent.
                Toast.makeText(activity.getApplication(), activity.newsJson.optString("msg"), Toast.LENGTH_SHORT).show();
                // loop() runs while the toast shows, then the worker thread ends.
                LooperQuitTask.schedule();
                Looper.loop();
            }
        } else {
            // Same Looper pattern for a null response.
            Looper.prepare();
            Toast.makeText(activity.getApplication(), activity.resources.getString(R.string.http_result_invalid_data), Toast.LENGTH_SHORT).show();
            LooperQuitTask.schedule();
            Looper.loop();
        }
    }
}
