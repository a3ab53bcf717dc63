/*
 * Dialog click listener bound to ActivityMain whose onClick takes no action, leaving all handling
 * to the dialog.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
    final ActivityMain activity;

    IgnoreClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
