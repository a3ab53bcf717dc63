/*
 * Positive-button handler for the discard-post prompt: it dismisses the dialog first, then closes
 * the new-post page through the owning listener's activity.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

class ConfirmExitListener implements DialogInterface.OnClickListener {

    final PostCancelListener owner;
    
    ConfirmExitListener(PostCancelListener owner){
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.closePage();
    }
}
