/*
 * Passes every touch on its view to the activity's gesture detector and returns the detector's
 * result, so a touch counts as consumed only when the detector handles it.
 */
package net.brasalia.ce.android.mobile;

import android.view.MotionEvent;
import android.view.View;

//用户手势监听器
class CourseTouchListener implements View.OnTouchListener{
    
    final ActivityMyCourses activity;
    
    CourseTouchListener(ActivityMyCourses activity){
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch(View view, final MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
