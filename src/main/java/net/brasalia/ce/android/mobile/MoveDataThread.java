/*
 * Background worker that copies each finished download lying outside savePath into savePath, named
 * by courseware id plus .mp4. It then repoints that record and deletes the old file, reporting
 * progress in KiB through the activity's progress dialog. At the end it dismisses the dialog and
 * sends message 1319 to the activity's handler.
 */
package net.brasalia.ce.android.mobile;

import android.app.ProgressDialog;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.brasalia.course.android.CoursewareDownloadRecord;

class MoveDataThread extends Thread {
	final MoveDataConfirmListener dialogListener;
	MoveDataThread(MoveDataConfirmListener confirmListener) {
		dialogListener = confirmListener;
	}

	@Override
	public void run() {
		BufferedInputStream iStream = null;
		BufferedOutputStream oStream = null;
		try {
			byte[] buffer = new byte[1024];
			CoursewareDownloadRecord downloadRecord = new CoursewareDownloadRecord(dialogListener.parentListener.settingActivity, dialogListener.parentListener.settingActivity.database);
			ArrayList<CoursewareDownloadRecord> finishedList = downloadRecord.getFinished();
			for (int i=0; i<finishedList.size(); i++) {
				CoursewareDownloadRecord record = finishedList.get(i);
				File f = record.getFile();
				// This is the same filter the move-data click listener uses to count files:
				// missing, empty or already-in-place files are skipped.
				if (f != null && f.exists() && f.length() > 0) {
					String parent = f.getParent();
					long fileSize = f.length();
					if (!dialogListener.parentListener.settingActivity.savePath.equals(parent)) {
						iStream = new BufferedInputStream(new FileInputStream(f));
						oStream = new BufferedOutputStream(new FileOutputStream(dialogListener.parentListener.settingActivity.savePath + "/" + record.getCoursewareId() + ".mp4"));
						// Progress is in KiB: a 5,242,880-byte file gives a max of 5120, which is
						// reached after the last chunk.
						dialogListener.parentListener.settingActivity.progressDialog.setMax((int)(fileSize/1024));
						// 标题只能在界面线程设置
						final ProgressDialog progress = dialogListener.parentListener.settingActivity.progressDialog;
						dialogListener.parentListener.settingActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progress.setTitle("移动"+progress.getMax());
							}
						});
						long sum = 0;
						int len;
						while ((len = iStream.read(buffer)) > 0) {
							oStream.write(buffer, 0, len);
							sum += len;
							dialogListener.parentListener.settingActivity.progressDialog.setProgress((int)(sum/1024));
						}
						iStream.close();
						oStream.close();

						// The record is repointed only after both streams close, so a failure
						// mid-copy leaves it on the old file.
						record.setFilePath(dialogListener.parentListener.settingActivity.savePath + "/" + record.getCoursewareId() + ".mp4");
						record.updateFilePath();
						f.delete();
					}
				}
			}
		} catch (Exception ex) {
			// Any exception ends the whole loop, so later files stay unmoved; the streams are
			// closed with errors ignored.
			try {
				if (iStream != null) iStream.close();
				if (oStream != null) oStream.close();
			} catch (Exception ex2) {
			}
			// 在界面线程提示，以免阻塞本线程
			final ActivityUserSetting activity = dialogListener.parentListener.settingActivity;
			final String errorText = "移动数据失败："+ex.toString();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity.getApplication(), errorText, Toast.LENGTH_SHORT).show();
				}
			});
		}
		// Reached after both the success path and the catch block, so the dialog closes and the
		// finish message goes out either way.
		if (dialogListener.parentListener.settingActivity.progressDialog != null && dialogListener.parentListener.settingActivity.progressDialog.isShowing()) {
			dialogListener.parentListener.settingActivity.progressDialog.dismiss();
		}
		dialogListener.parentListener.settingActivity.handler.sendEmptyMessage(1319);
	}
}
