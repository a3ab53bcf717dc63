/*
 * Closes the folder picker; this listener sets no result and no folder extra before finishing.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.view.View.OnClickListener;

class SavePathCancelClickListener implements OnClickListener {
	final ActivitySelectSavePath activity;
	
	SavePathCancelClickListener(ActivitySelectSavePath activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
