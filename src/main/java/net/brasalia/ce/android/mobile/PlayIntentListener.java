/*
 * OK button of the mobile-network play prompt: it dismisses the dialog, sets play3gConfirmed on
 * the activity so later plays skip the prompt, and then starts the prepared player intent.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;
import android.content.Intent;

class PlayIntentListener implements DialogInterface.OnClickListener {

    private final Intent playIntent;
    final CourseOptionListener owner;
    
    PlayIntentListener(CourseOptionListener owner, Intent intent){
        this.owner = owner;
        this.playIntent = intent;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.owner.activity.play3gConfirmed = true;
        owner.owner.activity.startActivity(playIntent);
    }

}
