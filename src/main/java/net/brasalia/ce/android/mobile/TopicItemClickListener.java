package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Opens the post list for the tapped topic, passing the topic's "tid" on to it.
 */
class TopicItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityTopicList topicList;
    TopicItemClickListener(ActivityTopicList activity) {
        topicList = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The row's HashMap as the list shows it; the "loading" footer has none, so nothing
        // opens.
        HashMap theTopic = (HashMap) parent.getItemAtPosition(position);
        if (theTopic != null) {
            // 转到帖子列表
            Intent intent = new Intent(topicList, ActivityPostList.class);
            // The cast needs "tid" stored as an Integer, since any other type throws
            // ClassCastException here.
            intent.putExtra("tid", (Integer) theTopic.get("tid"));
            topicList.startActivity(intent);
        }
    }
}
