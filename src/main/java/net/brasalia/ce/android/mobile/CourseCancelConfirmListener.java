/*
 * Positive button of the cancel-course dialog. It closes the dialog, then calls cancelCourse() on
 * the activity it reaches through the item listener.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

class CourseCancelConfirmListener implements DialogInterface.OnClickListener {
    final CourseItemClickListener listener;
    CourseCancelConfirmListener(CourseItemClickListener listener) {
        this.listener=listener;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.listener.activity.cancelCourse();
    }
}
