package net.brasalia.ce.android.mobile;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Leaves without setting a result, so no folder is returned.
 */
class SavePathCancelClickListener implements OnClickListener {
	final ActivitySelectSavePath path;
	
	SavePathCancelClickListener(ActivitySelectSavePath path) {
		this.path = path;
	}

	@Override
	public void onClick(View v) {
		path.finish();
	}

}
