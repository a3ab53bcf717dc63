/*
 * Negative button of the cancel-course dialog. A click only closes the dialog, and the activity's
 * selection fields stay as they were set.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

class CourseCancelDismissListener implements DialogInterface.OnClickListener {
    final CourseItemClickListener listener;
    CourseCancelDismissListener(CourseItemClickListener listener) {
        this.listener=listener;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
