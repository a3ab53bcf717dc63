/*
 * Opens the new-post screen from the topic list; it starts ActivityNewPost with no extras, so that
 * screen gets no topic or post id here.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;

class TopicNewPostClickListener implements View.OnClickListener {
    final ActivityTopicList topicList;
    TopicNewPostClickListener(ActivityTopicList activity) {
        topicList = activity;
    }

    @Override
    public void onClick(View view) {
        // 进入发帖界面
        Intent intent = new Intent(topicList, ActivityNewPost.class);
        topicList.startActivity(intent);
    }
}
