/*
 * Positive button of the select-course dialog. It closes the dialog, then calls selectCourse() on
 * the activity it reaches through the item listener.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

class CourseSelectConfirmListener implements DialogInterface.OnClickListener {
    final CourseItemClickListener listener;
    CourseSelectConfirmListener(CourseItemClickListener listener) {
        this.listener=listener;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.listener.activity.selectCourse();
    }
}
