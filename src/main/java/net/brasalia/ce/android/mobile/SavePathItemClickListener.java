package net.brasalia.ce.android.mobile;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

/**
 * Opens the tapped subfolder, building its path from the current path and the row's text.
 */
class SavePathItemClickListener implements OnItemClickListener {
	final ActivitySelectSavePath path;
	
	SavePathItemClickListener(ActivitySelectSavePath path) {
		this.path = path;
	}

	@Override
	public void onItemClick(AdapterView parent, View arg1, int idx, long arg3) {
		// This works only because each row view is a bare TextView holding the folder name.
		TextView textView = (TextView) arg1;
		String targetPath = path.currentPath + "/" + textView.getText().toString();
		path.navigateTo(targetPath);
		
	}

}
