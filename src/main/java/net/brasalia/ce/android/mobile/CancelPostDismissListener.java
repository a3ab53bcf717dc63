/*
 * Negative-button handler for the discard-post prompt built by PostCancelListener; it only
 * dismisses the dialog, so the new-post page stays open.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

class CancelPostDismissListener implements DialogInterface.OnClickListener {

    final PostCancelListener owner;
    
    CancelPostDismissListener(PostCancelListener owner){
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
