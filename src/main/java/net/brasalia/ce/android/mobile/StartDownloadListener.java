/*
 * OK button of the mobile-network download prompt: it dismisses the dialog, marks mobile downloads
 * as confirmed on the activity, and starts downloading the course it was built with.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

import net.brasalia.course.android.Course;

class StartDownloadListener implements DialogInterface.OnClickListener {

    private final Course course;
    final CourseOptionListener owner;
    
    StartDownloadListener(CourseOptionListener owner, Course course){
        this.owner = owner;
        this.course = course;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Set before downloading, so later 3g download clicks download without asking again.
        owner.owner.activity.download3gConfirmed = true;
        owner.owner.activity.downloadCourses(course);
    }
}
