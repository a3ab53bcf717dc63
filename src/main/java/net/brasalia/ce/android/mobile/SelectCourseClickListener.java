/*
 * Select-course button on a training group row. It opens the course selection activity with the
 * training id as tid, started for a result with request code 1911 so the list's activity gets a
 * result callback.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;

import net.brasalia.course.android.Training;

//点击切换课程
class SelectCourseClickListener implements View.OnClickListener{

    private final Training training;
    final CourseListAdapter owner;
    
    SelectCourseClickListener(CourseListAdapter owner, Training training){
        this.owner = owner;
        this.training = training;
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, ActivitySelectCourse.class);
        intent.putExtra("tid", training.getTrainingId());
        owner.activity.startActivityForResult(intent, 1911);
    }

}
