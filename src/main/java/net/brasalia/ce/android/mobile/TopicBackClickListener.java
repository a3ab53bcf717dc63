/*
 * Back-button handler for the topic list; finishing the activity returns to whichever screen
 * started it.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

class TopicBackClickListener implements View.OnClickListener {
    final ActivityTopicList topicList;
    TopicBackClickListener(ActivityTopicList activity) {
        topicList = activity;
    }

    @Override
    public void onClick(View view) {
        topicList.finish();
    }
}
