/*
 * Checks the reply box before sending. The text is stored in pendingText; if it is shorter than
 * two characters after trimming, a toast is shown, otherwise sendReply() is called.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.brasalia.ce.android.mobile2.R;

class ReplyClickListener implements View.OnClickListener {
    final ActivityPostList activity;

    ReplyClickListener(ActivityPostList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 检查回帖有没有内容，内容不能少于2个字符
        EditText edt = activity.replyView.findViewById(R.id.reply_post_content);
        // pendingText is set even when the reply is rejected. ReplyPostThread later reads this
        // field as the content to send.
        activity.pendingText = edt.getText().toString();
        // For example, " a " trims to "a", which has length 1 and is rejected, while "ok" passes.
        if (activity.pendingText.trim().length() < 2) {
            Toast.makeText(activity, R.string.tips_reply_post_no_content, Toast.LENGTH_SHORT).show();
        } else {
            // 向服务端提交问题
            activity.sendReply();
        }
    }
}
