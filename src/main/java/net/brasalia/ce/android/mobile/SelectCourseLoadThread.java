/*
 * Posts the training id to the course-selection API on a worker thread and stores the reply in the
 * activity's courseJson. The progress dialog is dismissed once the reply is in. A "success" result
 * sends 1319 to the activity's handler, while a failure result or a null reply is shown as a toast
 * from this thread.
 */
package net.brasalia.ce.android.mobile;

import android.content.res.Resources;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

class SelectCourseLoadThread extends Thread {
	final ActivitySelectCourse activity;
	private final Resources resources;
	
	SelectCourseLoadThread(ActivitySelectCourse activity, Resources resources) {
		this.activity = activity;
		this.resources = resources;
	}

	@Override
	public void run() {
		JsonHttpClient jsonClient = JsonHttpClient.getInstance(activity.getApplication());
		Map<String, String> data = new HashMap<String, String>();
		// The id is sent as its decimal text under the key "tid".
		data.put("tid", "" + activity.trainingId);
		activity.courseJson = jsonClient.post(resources.getString(R.string.api_url_training_selectcourse), data);
		activity.progressDialog.dismiss();		
		if (activity.courseJson != null) {
			
			if ("success".equals(activity.courseJson.optString("result"))) {
				activity.handler.sendEmptyMessage(1319);
			} else {
				// A Toast needs a Looper on the calling thread; loop() returns after the toast's
				// time, so this worker thread ends after a failure.
				Looper.prepare();
				Toast.makeText(activity.getApplication(), activity.courseJson.optString("msg"),
						Toast.LENGTH_SHORT).show();
				LooperQuitTask.schedule();
				Looper.loop();
			}
		} else {
			// These are the same Looper steps as above, using the invalid-data message from
			// resources because there is no reply to read.
			Looper.prepare();
			Toast.makeText(activity.getApplication(), resources.getString(R.string.http_result_invalid_data),
					Toast.LENGTH_SHORT).show();
			LooperQuitTask.schedule();
			Looper.loop();
		}
	}	
}
