/*
 * Starts the move-data flow: it reads the configured save path and counts the finished downloads
 * whose files lie elsewhere. It then either reports there is nothing to move or asks for
 * confirmation. Confirming runs MoveDataConfirmListener, which starts MoveDataThread; both reach
 * back through settingActivity, so the savePath stored here is the target the thread copies to.
 */
package net.brasalia.ce.android.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import net.brasalia.ce.android.mobile2.R;
import net.brasalia.course.android.CoursewareDownloadRecord;
import net.brasalia.course.android.UserSettingStore;

class UserSettingMoveDataClickListener implements View.OnClickListener {
	final ActivityUserSetting settingActivity;
	UserSettingMoveDataClickListener(ActivityUserSetting activity) {
		settingActivity = activity;
	}

	@SuppressLint("NewApi")
    @Override
	public void onClick(View v) {
		// Stored on the activity rather than in a local because MoveDataThread later reads
		// savePath as its copy target.
		settingActivity.savePath = settingActivity.settingStore.getSetting(UserSettingStore.savePath);
		int count = 0;
		long totalSize = 0;
		// A null save path skips the scan and leaves count at 0, so only the nothing-to-move toast
		// appears.
		if (settingActivity.savePath != null) {
			CoursewareDownloadRecord downloadRecord = new CoursewareDownloadRecord(settingActivity, settingActivity.database);
			ArrayList<CoursewareDownloadRecord> finishedList = downloadRecord.getFinished();
			for (int i=0; i<finishedList.size(); i++) {
				CoursewareDownloadRecord record = finishedList.get(i);
				File f = record.getFile();
				if (f != null && f.exists() && f.length() > 0) {
					String parent = f.getParent();
					long fileSize = f.length();
					if (!settingActivity.savePath.equals(parent)) {
						count++;
						totalSize += fileSize;
					}
				}
			}
		}
        if (count > 0) {
        	AlertDialog.Builder builder = null;
        	// The themed Builder constructor needs API 11, hence the version check.
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        		builder = new AlertDialog.Builder(settingActivity, R.style.AlertDialogCustom);
        	} else {
        		builder = new AlertDialog.Builder(settingActivity);
        	}
            AlertDialog alert = builder.setIcon(android.R.drawable.ic_dialog_info)
            .setTitle("确认")
            .setMessage("共有"+count+"个文件，" + totalSize/1024/1024 + "M数据需要移动。\n确认要移动到当前目录吗？")
            .setPositiveButton("确认", new MoveDataConfirmListener(UserSettingMoveDataClickListener.this))
            .setNegativeButton("取消", new MoveDataCancelListener(UserSettingMoveDataClickListener.this))
            .create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } else {
            Toast.makeText(settingActivity.getApplication(), "没有需要移动的数据", Toast.LENGTH_SHORT).show();
        }
	}
}
