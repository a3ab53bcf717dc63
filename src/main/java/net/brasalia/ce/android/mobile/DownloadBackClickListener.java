/*
 * Back button for the download manager: a click just finishes the activity.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

/**
 * The back button closes the download manager.
 */
class DownloadBackClickListener implements View.OnClickListener {
	final ActivityDownloadManage activity;

	DownloadBackClickListener(ActivityDownloadManage activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
