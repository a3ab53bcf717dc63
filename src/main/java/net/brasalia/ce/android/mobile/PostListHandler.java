/*
 * Applies worker-thread results to the post list on the handler's thread. Message 1319, sent by
 * PostListLoadThread, takes the "results" array from postJson, removes the reply footer when
 * replies are not allowed, and sets a new PostListAdapter. Message 1321, sent by ReplyPostThread,
 * shows a success toast, clears the reply box and refreshes the list.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Objects;

import net.brasalia.ce.android.mobile2.R;

class PostListHandler extends Handler {
    /**
     * Holding the activity weakly means a queued message does not keep a closed activity in
     * memory; messages are dropped once the reference is cleared.
     */
    private final WeakReference activityRef;

    public PostListHandler(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // 取回弱引用中的对象
        ActivityPostList activity = (ActivityPostList) activityRef.get();
        if (activity != null) {
            if (msg.what == 1319) {
                // 从json中取出问题列表
                activity.posts = activity.postJson.optJSONArray("results");
                // 不允许回复时去掉回复栏
                if(!activity.postJson.optBoolean("canreply")){
                    // optBoolean returns false when canreply is missing, so the footer is removed
                    // in that case as well.
                    activity.postListView.removeFooterView(activity.replyView);
                }
                // 构造问题列表数据适配器
                if (activity.posts != null) {
                    PostListAdapter adapter = new PostListAdapter(Objects.requireNonNull(activity));
                    activity.postListView.setAdapter(adapter);
                }
            } else if (msg.what == 1321) {
                // 用Toast提示用户回复成功
                Toast.makeText(activity, R.string.tips_reply_post_save_ok, Toast.LENGTH_SHORT).show();
                // 清除已经输入的内容
                EditText replyInput = activity.replyView.findViewById(R.id.reply_post_content);
                // The box is cleared only after a successful reply. On failure ReplyPostThread
                // leaves the typed text in place.
                replyInput.setText("");
                // 刷新当前页面，重新提交一次当前列表的加载
                activity.refreshPostList();
            }
        }
    }
}
