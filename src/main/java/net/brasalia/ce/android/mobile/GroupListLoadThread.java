/*
 * Fetches the group list JSON on a worker thread and stores it in the activity's groupListJson. It
 * then tells the splash handler the outcome: 1319 when a response arrived, and 1321 when the
 * client returned null.
 */
package net.brasalia.ce.android.mobile;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

class GroupListLoadThread extends Thread {
	final ActivitySplash activity;
	
	GroupListLoadThread(ActivitySplash activity){
		super();
		this.activity = activity;
	}

	public void run() {
		JsonHttpClient jsonClient = JsonHttpClient.getInstance(activity.getApplication());
		activity.groupListJson = jsonClient.get(activity.resources.getString(R.string.api_url_grouplist));
		if (activity.groupListJson != null) {
			activity.handler.sendEmptyMessage(1319);
		} else {
			activity.handler.sendEmptyMessage(1321);
		}
	}
}
