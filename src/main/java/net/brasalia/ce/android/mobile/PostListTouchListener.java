/*
 * Passes every touch on the post list view to the activity's gestureDetector and returns whether
 * the detector handled it.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;

class PostListTouchListener implements View.OnTouchListener {
    final ActivityPostList activity;

    PostListTouchListener(ActivityPostList activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
