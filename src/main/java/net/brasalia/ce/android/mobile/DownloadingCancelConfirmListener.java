package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

/**
 * Confirms cancelling a download: stops it if it is the running one, removes its record and
 * starts the next one in the queue.
 */
class DownloadingCancelConfirmListener implements DialogInterface.OnClickListener {

	final DownloadingItemClickListener owner;

	DownloadingCancelConfirmListener(DownloadingItemClickListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		CEApplication app = owner.activity.app;
		DownloadTask task = app.downloadTask;
		// 正在下载的任务先停止，通知由任务的onCancelled取消
		if (task != null && task.info != null && task.info.getId() == owner.record.getId()) {
			task.cancel(true);
		}
		// The record goes now, so the reload below no longer queues it.
		owner.record.delete();
		// A cancelled task counts as not running, so this starts the next record at once, even
		// before the old task has stopped.
		app.reloadDownloads(app.downloadList);
		owner.activity.updateStorageInfo();
	}
}
