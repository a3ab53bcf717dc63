/*
 * Runs when the splash delay ends. Under the activity's lock it marks splashDone. If the group
 * list has already loaded, it opens ActivityPreLogin with that list, unless checkLastLogin returns
 * true.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;

import java.util.TimerTask;

class SplashDelayTimerTask extends TimerTask {
	final ActivitySplash activity;
	
	SplashDelayTimerTask(ActivitySplash activity) {
		super();
		this.activity = activity;
	}

	public void run() {
		synchronized (activity) {
			activity.splashDone = true;
			if (activity.initialized) { 
				if(!activity.checkLastLogin(activity.groupListJson)) {
					Intent intent = new Intent(activity, ActivityPreLogin.class);
					intent.putExtra("grouplist", activity.groupListJson.toString());
					activity.startActivity(intent);
					activity.finish();
				}
			}
		}
	}
}
