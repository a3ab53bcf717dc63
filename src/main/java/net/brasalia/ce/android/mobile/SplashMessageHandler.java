/*
 * Receives the outcome of GroupListLoadThread on the splash activity. On 1319 it marks the
 * activity initialized, saves the fresh group list and goes on once the splash delay has also
 * ended. On 1321 it falls back to the saved copy in savedJson, or finishes the activity when there
 * is no copy or it cannot be parsed.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import net.brasalia.course.android.UserSettingStore;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

class SplashMessageHandler extends Handler {
	final ActivitySplash activity;
	
	SplashMessageHandler(ActivitySplash activity) {
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		if (msg.what == 1319) {
			// Whichever of this handler and the splash timer runs second starts the next screen,
			// by checking the other's flag under the activity's lock.
			synchronized (activity) {
				activity.initialized = true;
				// The fresh list is saved under offlineGroups as the offline copy.
				activity.keyValueStore.saveSetting(UserSettingStore.offlineGroups, activity.groupListJson.toString());
				if (activity.splashDone && !activity.checkLastLogin(activity.groupListJson)) {				
					Intent intent = new Intent(activity, ActivityPreLogin.class);
					intent.putExtra("grouplist", activity.groupListJson.toString());
					activity.startActivity(intent);
					activity.finish();
				}
			}
		} else if (msg.what == 1321) {
			Toast.makeText(activity.getApplication(), activity.resources.getString(R.string.http_result_invalid_data),
					Toast.LENGTH_SHORT).show();
			Log.d(activity.tag, "offlinedata=" + activity.savedJson);
			if (activity.savedJson == null) {
				Toast.makeText(activity.getApplication(), "区域列表加载失败，请重试",
						Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {				
				// This fallback path does not wait for splashDone; the next screen opens as soon
				// as the saved list parses.
				try {
					activity.groupListJson = new JSONObject(activity.savedJson);
					if (!activity.checkLastLogin(activity.groupListJson)) {
						Intent intent = new Intent(activity, ActivityPreLogin.class);
						intent.putExtra("grouplist", activity.groupListJson.toString());
						activity.startActivity(intent);
						activity.finish();
					}
				} catch (Exception e) {
					activity.finish();
				}				
			}
		}
	}
}
