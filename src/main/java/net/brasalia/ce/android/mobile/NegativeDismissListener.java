package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

/**
 * Cancel button of the 3g play prompt. It only closes the dialog and leaves play3gConfirmed
 * unchanged.
 */
class NegativeDismissListener implements DialogInterface.OnClickListener{

    final CourseOptionListener owner;
    
    NegativeDismissListener(CourseOptionListener owner){
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
