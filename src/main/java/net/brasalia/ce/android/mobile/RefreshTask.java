/*
 * Timer task that posts message 1319 to the download activity's handler each time it fires, so the
 * refresh runs on the handler's thread.
 */
package net.brasalia.ce.android.mobile;

import java.util.TimerTask;

/**
 * 定时刷新下载进度情况
 *
 */
class RefreshTask extends TimerTask {
	
	final ActivityDownloadManage activity;
	
	RefreshTask(ActivityDownloadManage activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.handler.sendEmptyMessage(1319);
	}
   
}
