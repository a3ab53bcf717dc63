/*
 * Passes every touch on the news page view to the activity's gestureDetector and returns whether
 * the detector handled it.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;

class NewsTouchListener implements View.OnTouchListener {
    final ActivityNews activity;

    NewsTouchListener(ActivityNews activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
