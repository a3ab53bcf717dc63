/*
 * Forwards every touch on the topic list to the activity's gesture detector; its return value
 * decides whether the touch counts as consumed.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;

class TopicTouchListener implements View.OnTouchListener {
    final ActivityTopicList topicList;
    TopicTouchListener(ActivityTopicList activity) {
        topicList = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return topicList.gestureDetector.onTouchEvent(motionEvent);
    }
}
