/*
 * Dialog button listener that goes back to the splash screen by launching ActivitySplash and
 * finishing ActivityMain, removing the main screen from the back stack.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;
import android.content.Intent;

class SplashRestartClickListener implements DialogInterface.OnClickListener {
    final ActivityMain activity;

    SplashRestartClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, ActivitySplash.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
