/*
 * Fetches the group list with a GET request off the UI thread and stores the reply in
 * activity.groupListJson before sending 1319 (reply present) or 1321 (null), so the handler can
 * read the field.
 */
package net.brasalia.ce.android.mobile;


import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

//异步框架请求群组列表
class GroupListThread extends Thread {
	
	final ActivityLoadGroupList activity;
	
	GroupListThread(ActivityLoadGroupList activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		JsonHttpClient http = JsonHttpClient.getInstance(activity.getApplication());


		activity.groupListJson = http.get(activity.resources.getString(R.string.api_url_grouplist));
		if (activity.groupListJson != null) {
			activity.handler.sendEmptyMessage(1319);
		} else {
			activity.handler.sendEmptyMessage(1321);
		}
	}
}
