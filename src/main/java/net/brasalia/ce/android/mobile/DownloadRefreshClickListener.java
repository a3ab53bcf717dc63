/*
 * Refresh button of the download manager: each click calls the activity's updateStorageInfo.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

/**
 * Reloads both lists and the storage text.
 */
class DownloadRefreshClickListener implements View.OnClickListener {
	final ActivityDownloadManage activity;

	DownloadRefreshClickListener(ActivityDownloadManage activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.updateStorageInfo();
	}
}
