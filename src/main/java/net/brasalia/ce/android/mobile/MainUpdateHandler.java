/*
 * Handles ActivityMain's cross-thread messages. 1318, posted after logout, restarts the app. 1319,
 * posted by ApkDownloadThread once the APK is saved, opens apkFile with a view intent and finishes
 * the main activity.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

class MainUpdateHandler extends Handler {
    final ActivityMain activity;

    MainUpdateHandler(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1318) {
            activity.restartApp();
        } else if (message.what == 1319) {
            Uri uri = Uri.fromFile(activity.apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // This MIME type routes the view intent to the system package installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
