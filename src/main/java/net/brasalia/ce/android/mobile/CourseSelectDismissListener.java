/*
 * Negative button of the select-course dialog. A click only closes the dialog, and the activity's
 * selection fields stay as they were set.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

class CourseSelectDismissListener implements DialogInterface.OnClickListener {
    final CourseItemClickListener listener;
    CourseSelectDismissListener(CourseItemClickListener listener) {
        this.listener=listener;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
