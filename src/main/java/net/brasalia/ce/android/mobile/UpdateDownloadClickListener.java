/*
 * Starts the update download when the user accepts the update dialog. It resolves the app's
 * external Downloads directory, shows a horizontal progress dialog and hands both to an
 * ApkDownloadThread, which updates and dismisses the dialog. When getExternalFilesDir returns
 * null, only a no-SD-card toast is shown.
 */
package net.brasalia.ce.android.mobile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import net.brasalia.ce.android.mobile2.R;

class UpdateDownloadClickListener implements DialogInterface.OnClickListener {
    final ActivityMain activity;

    UpdateDownloadClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File downloadDir = activity.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir != null) {
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("正在下载新版本，请稍候...");
            // Determinate mode with a maximum of 100 matches the 0-100 percentage that
            // ApkDownloadThread computes.
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            ApkDownloadThread downloadThread = new ApkDownloadThread(this, downloadDir, progressDialog);
            downloadThread.start();
        } else {
            Toast.makeText(activity.getApplication(), R.string.error_no_sdcard, Toast.LENGTH_SHORT).show();
        }
    }
}
