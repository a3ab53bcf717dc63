/*
 * Click on an in-progress download: keeps that record and asks for confirmation; the confirm
 * button's DownloadingCancelConfirmListener then cancels it.
 */
package net.brasalia.ce.android.mobile;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import net.brasalia.course.android.CoursewareDownloadRecord;

/**
 * 点击正在下载列表中的项目，确认后取消该下载
 */
class DownloadingItemClickListener implements AdapterView.OnItemClickListener {

	final ActivityDownloadManage activity;
	//被点击的下载记录
	CoursewareDownloadRecord record;

	DownloadingItemClickListener(ActivityDownloadManage activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored in the field because DownloadingCancelConfirmListener reads it as owner.record;
		// each click replaces it.
		record = activity.downloadingAdapter.getTask(position);
		AlertDialog dlg = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("取消下载")
				.setMessage("确定取消下载这个课件吗？")
				.setPositiveButton("确定", new DownloadingCancelConfirmListener(this))
				.setNegativeButton("取消", null).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
}
