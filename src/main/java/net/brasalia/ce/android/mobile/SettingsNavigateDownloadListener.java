/*
 * OK button of the tip shown when mobile-network download is off in the settings: it dismisses the
 * tip and opens the user settings screen, and nothing is downloaded.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;
import android.content.Intent;

class SettingsNavigateDownloadListener implements DialogInterface.OnClickListener {

    final CourseOptionListener owner;
    
    SettingsNavigateDownloadListener(CourseOptionListener owner){
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent sintent = new Intent(owner.owner.activity, ActivityUserSetting.class);
        owner.owner.activity.startActivity(sintent);
    }

}
