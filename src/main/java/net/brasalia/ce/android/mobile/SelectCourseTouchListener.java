/*
 * Passes every touch on the course selection view to the activity's gestureDetector and returns
 * whether the detector handled it.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;

class SelectCourseTouchListener implements View.OnTouchListener {
    final ActivitySelectCourse activity;

    SelectCourseTouchListener(ActivitySelectCourse activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
