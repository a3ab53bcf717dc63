/*
 * Dismisses the update dialog and stores the offered version under "lastversioncancel" in the
 * activity's preferences. It then toasts that this version will no longer prompt an update and
 * must be downloaded from the official site.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

class UpdateIgnoreClickListener implements DialogInterface.OnClickListener {
    final ActivityMain activity;

    UpdateIgnoreClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        SharedPreferences.Editor editor = activity.preferences.edit();
        editor.putString("lastversioncancel", activity.lastVersion);
        // commit writes synchronously, so the value is saved before the toast appears.
        editor.commit();
        Toast.makeText(activity.getApplication(), "该版本不再提醒升级，如需升级，请到官网直接下载升级。", Toast.LENGTH_LONG).show();
    }
}
