/*
 * Returns the chosen folder: the activity's current path is put into its launching intent as the
 * "folder" extra. That intent is sent back with result code 1911 before the picker finishes.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class SavePathConfirmClickListener implements OnClickListener {
	final ActivitySelectSavePath activity;
	
	SavePathConfirmClickListener(ActivitySelectSavePath activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = activity.getIntent();		
		intent.putExtra("folder", activity.currentPath);
		activity.setResult(1911, intent);
		activity.finish();
	}

}
