/*
 * Positive-button handler of the move-data dialog: it checks that the app's external downloads
 * directory is available, then shows a modal horizontal progress dialog on the settings activity
 * and starts MoveDataThread. That thread updates this same dialog and later dismisses it.
 */
package net.brasalia.ce.android.mobile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import net.brasalia.ce.android.mobile2.R;

class MoveDataConfirmListener implements DialogInterface.OnClickListener {
	final UserSettingMoveDataClickListener parentListener;
	MoveDataConfirmListener(UserSettingMoveDataClickListener listener) {
		parentListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 启动移动线程
		File f = parentListener.settingActivity.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable, so a null here
        // shows the no-SD-card error and starts no move.
        if (f != null) {
        	parentListener.settingActivity.progressDialog = new ProgressDialog(parentListener.settingActivity);
        	parentListener.settingActivity.progressDialog.setMax(100);
        	parentListener.settingActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	parentListener.settingActivity.progressDialog.setIndeterminate(false);
        	parentListener.settingActivity.progressDialog.setMessage("正在移动数据，请稍候...");
        	// The dialog can't be closed by the back key or an outside touch, so it stays until
        	// the thread dismisses it.
        	parentListener.settingActivity.progressDialog.setCancelable(false);
        	parentListener.settingActivity.progressDialog.setCanceledOnTouchOutside(false);
        	parentListener.settingActivity.progressDialog.show();
        	MoveDataThread moveDataThread = new MoveDataThread(MoveDataConfirmListener.this);
        	moveDataThread.start();
        } else {
        	Toast.makeText(parentListener.settingActivity.getApplication(), R.string.error_no_sdcard, Toast.LENGTH_SHORT).show();
        }
	}
}
