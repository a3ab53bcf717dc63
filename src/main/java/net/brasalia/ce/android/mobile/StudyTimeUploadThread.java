/*
 * Sends the prepared study-time records to the upload API on a worker thread and keeps the reply
 * in the activity's studyJson. After the progress dialog closes, a "success" result sends 1319 to
 * the handler, which StudyInfoMessageHandler uses to zero the local minutes. Otherwise the
 * server's msg or the invalid-data text is toasted here.
 */
package net.brasalia.ce.android.mobile;

import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONArray;

class StudyTimeUploadThread extends Thread {
	private final JSONArray studyTimeData;
	final ActivityStudyInfo activity;
	
	StudyTimeUploadThread(ActivityStudyInfo activity, JSONArray studyTimeData) {
		super();
		this.activity = activity;
		this.studyTimeData = studyTimeData;
	}
	
	public void run() {		
		JsonHttpClient client = JsonHttpClient.getInstance(activity.getApplication());
		HashMap data = new HashMap<String, String>();
		// The whole array is sent as one JSON text under the key "data".
		data.put("data", studyTimeData.toString());
		
		activity.studyJson = client.post(activity.resources.getString(R.string.api_url_upload_studytime), data);
		// The dialog may be null or already closed, so it is dismissed only while showing.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		if (activity.studyJson != null) {
			
			if ("success".equals(activity.studyJson.optString("result"))) {
				activity.handler.sendEmptyMessage(1319);
			} else {
				// The Toast needs a Looper on this thread, and loop() keeps the thread alive
				// until the toast's time is over.
				Looper.prepare();
				Toast.makeText(activity.getApplication(), activity.studyJson.optString("msg"),
						Toast.LENGTH_SHORT).show();
				LooperQuitTask.schedule();
				Looper.loop();
			}
		} else {

			Looper.prepare();
			Toast.makeText(activity.getApplication(), activity.resources.getString(R.string.http_result_invalid_data),
					Toast.LENGTH_SHORT).show();
			LooperQuitTask.schedule();
			Looper.loop();
		}	
	}
}
