package net.brasalia.ce.android.mobile;

import android.os.Handler;
import android.os.Message;

/**
 * 定时刷新下载进度（RefreshTask发送1319）；有下载完成时也刷新已下载列表
 */
class DownloadHandler extends Handler {

	final ActivityDownloadManage activity;

	DownloadHandler(ActivityDownloadManage activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1319) {
			// The refresh timer may still fire after the page has closed its database.
			if (activity.database == null || !activity.database.isOpen()) {
				return;
			}
			// 刷新正在下载列表，列表不空时会再次定时刷新
			activity.loadDownloading();
			// The count is read after the reload and compared with the last size stored.
			int count = activity.downloadingAdapter.getCount();
			// The queue got shorter, so a download has finished or was removed.
			if (count < activity.downloadCount) {
				// downloadCount is only ever lowered here. For example, going from 3 rows to 2
				// reloads the downloaded list and stores 2.
				activity.downloadCount = count;
				activity.loadDownloaded();
			}
		}
	}
}
