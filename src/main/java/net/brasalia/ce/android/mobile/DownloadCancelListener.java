/*
 * Cancel button of the mobile-network download prompt: it only closes the dialog and leaves
 * download3gConfirmed unchanged, so the next click asks again.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {
    
    final CourseOptionListener owner;
    
    DownloadCancelListener(CourseOptionListener owner){
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
