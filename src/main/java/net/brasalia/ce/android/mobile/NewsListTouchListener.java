/*
 * Passes every touch on its view to the activity's gestureDetector and returns the detector's
 * result. The event counts as consumed only when the detector reports it handled.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;

class NewsListTouchListener implements View.OnTouchListener {
    final ActivityNewsList activity;

    NewsListTouchListener(ActivityNewsList activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
