package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Returns the chosen folder to the caller as extra "folder", with result code 1911.
 */
class SavePathConfirmClickListener implements OnClickListener {
	final ActivitySelectSavePath path;
	
	SavePathConfirmClickListener(ActivitySelectSavePath path) {
		this.path = path;
	}

	@Override
	public void onClick(View v) {
		Intent intent = path.getIntent();		
		intent.putExtra("folder", path.currentPath);
		path.setResult(1911, intent);
		path.finish();
	}

}
