/*
 * Downloads the update APK on a background thread, streaming it from the activity's lastUrl into a
 * file in the given directory while advancing a horizontal progress dialog.
 * UpdateDownloadClickListener creates and starts it with the dialog already showing. On success it
 * posts message 1319 to the activity's handler, which MainUpdateHandler turns into an install
 * intent for the same apkFile. On failure it closes whatever streams were opened, dismisses the
 * dialog and shows a toast through a Looper prepared on this thread.
 */
package net.brasalia.ce.android.mobile;

import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

class ApkDownloadThread extends Thread {
    final UpdateDownloadClickListener updateListener;
    private final File downloadDir;
    private final ProgressDialog progressDialog;

    ApkDownloadThread(UpdateDownloadClickListener listener, File downloadDir, ProgressDialog progressDialog) {
        this.updateListener = listener;
        this.downloadDir = downloadDir;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            // The file is named after the version string plus ".apk". The path is stored on the
            // activity before downloading so MainUpdateHandler can open it once 1319 arrives.
            updateListener.activity.apkFile = new File(downloadDir + "/" + updateListener.activity.lastVersion + ".apk");
            URL url = new URL(updateListener.activity.lastUrl);
            inputStream = new BufferedInputStream(url.openStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(updateListener.activity.apkFile));
            byte[] data = new byte[1024];
            int length, total = 0;
            while ((length = inputStream.read(data)) > 0) {
                outputStream.write(data, 0, length);
                total += length;
                // Progress is a percentage of lastLength and is skipped when that length is zero
                // or negative. Multiplying by 100L keeps the product a long: for example,
                // 30,000,000 bytes times 100 would pass the int range, but here it divides cleanly
                // against a 60,000,000-byte length to give 50.
                if (updateListener.activity.lastLength > 0) {
                    progressDialog.setProgress((int) (total * 100L / updateListener.activity.lastLength));
                }
            }

            // Both streams are closed before the success message, so the file is fully flushed
            // when the installer reads it.
            inputStream.close();
            outputStream.close();

            updateListener.activity.handler.sendEmptyMessage(1319);
        } catch (Exception ex) {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (Exception ex2) {
            }
            // 提示前先关闭进度框，Looper.loop()在提示显示后才返回
            progressDialog.dismiss();
            // A Toast needs a Looper on the calling thread, so this worker thread prepares its own
            // and runs it while the message is shown.
            Looper.prepare();
            Toast.makeText(updateListener.activity.getApplication(), "升级失败：" + ex.toString(), Toast.LENGTH_SHORT).show();
            LooperQuitTask.schedule();
            Looper.loop();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
