/*
 * Submits a new post on a worker thread. It sends the title and content text, plus a base64 JPEG
 * of the chosen picture when there is one, to the new-post URL and keeps the reply in
 * responseJson. On success it sends 1319 to the activity's handler. On an error or a null reply it
 * shows a toast from this thread, after preparing a Looper for it.
 */
package net.brasalia.ce.android.mobile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

class NewPostThread extends Thread {
    final ActivityNewPost activity;
    private final Resources resources;

    NewPostThread(ActivityNewPost activity, Resources resources) {
        this.activity = activity;
        this.resources = resources;
    }

    @Override
    public void run() {
        JsonHttpClient client = JsonHttpClient.getInstance(activity.getApplication());

        // 设置POST请求参数
        Map<String, String> params = new HashMap<>();
        params.put("title", activity.titleInput.getText().toString());
        params.put("content", activity.contentInput.getText().toString());
        // SubjectType is always sent as the fixed string "1".
        params.put("SubjectType", "1");

        // 检查是否选取了图片，选取了的话要把图片编码进去
        if (activity.hasPicture) {
            // 把图片压缩成JPG，再获取其base64
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 100 is the top JPEG quality. If compress returns false, the request is sent without
            // imagedata and pictureBase64 keeps its previous value.
            if (activity.picture.compress(Bitmap.CompressFormat.JPEG, 100, baos)) {
                byte[] bytes = baos.toByteArray();
                // The base64 text is stored in pictureBase64 as well as being sent, overwriting
                // whatever that field held before.
                activity.pictureBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                params.put("imagedata", activity.pictureBase64);
            }
        }

        // 提交一个新的POST
        activity.responseJson = client.post(resources.getString(R.string.api_url_new_post), params);

        // 如果进度条存在，并且有效显示，那么把进度条关闭掉
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            // The null and isShowing checks let this step pass when no dialog exists or it was
            // already closed.
            activity.progressDialog.dismiss();
        }

        // 获取到活动的部分，判断页面载入的情况
        if (null != activity.responseJson) {
            // 判断返回的结果，如果是success的话，通知界面处理
            if ("success".equals(activity.responseJson.optString("result"))) {
                // Only the message is sent from here; the screen update happens where the handler
                // receives 1319.
                activity.handler.sendEmptyMessage(1319);
            } else {    // 否则显示错误信息
                // A Toast needs a Looper on the calling thread, so this worker prepares one;
                // loop() returns once the toast has been shown, and the thread ends.
                Looper.prepare();
                //显示消息
                Toast.makeText(activity.getApplication(), activity.responseJson.optString("detail"), Toast.LENGTH_SHORT).show();
                // The scheduling has to come before loop(), because loop() blocks this thread
                // until its Looper quits.
                LooperQuitTask.schedule();
                Looper.loop();
            }
        } else {
            // For a null reply the Looper steps are the same, with a fixed message from resources.
            Looper.prepare();
            Toast.makeText(activity.getApplication(), resources.getString(R.string.http_result_invalid_data), Toast.LENGTH_SHORT).show();
            LooperQuitTask.schedule();
            Looper.loop();
        }
    }
}
