/*
 * Fetches the page at the activity's topicUrl on a worker thread and keeps it in topicJson. After
 * the progress dialog closes, a "success" result sends 1319 so TopicListMessageHandler builds the
 * rows. A failure result toasts its detail field, and a null reply toasts the invalid-data
 * message.
 */
package net.brasalia.ce.android.mobile;

import android.os.Looper;
import android.widget.Toast;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

class TopicLoadThread extends Thread {
	final ActivityTopicList activity;
	TopicLoadThread(ActivityTopicList activity){
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		JsonHttpClient jsonClient = JsonHttpClient.getInstance(activity.getApplication());
		activity.topicJson = jsonClient.get(activity.topicUrl);
		// The dialog is dismissed only when present and showing, since it can be null or already
		// closed.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		if (activity.topicJson != null) {
			if ("success".equals(activity.topicJson.optString("result"))) {
				activity.handler.sendEmptyMessage(1319);
			} else {				
				// The Toast needs a Looper on this worker thread; loop() returns after the toast.
				Looper.prepare();
				Toast.makeText(activity.getApplication(), 
						activity.topicJson.optString("detail"), Toast.LENGTH_SHORT).show();
				LooperQuitTask.schedule();
				Looper.loop();
			}
		} else {
			Looper.prepare();
			Toast.makeText(activity.getApplication(), 
					activity.resources.getString(R.string.http_result_invalid_data), Toast.LENGTH_SHORT).show();
			LooperQuitTask.schedule();
			Looper.loop();
		}
	}
	
}
