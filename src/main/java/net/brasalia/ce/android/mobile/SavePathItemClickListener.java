/*
 * Opens a tapped folder by appending the row's text to currentPath with a slash. This relies on
 * FolderListAdapter showing each folder's exact name as the row text, so "/sdcard" plus the row
 * "music" gives "/sdcard/music".
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

class SavePathItemClickListener implements OnItemClickListener {
	final ActivitySelectSavePath activity;
	
	SavePathItemClickListener(ActivitySelectSavePath activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int idx, long id) {
		TextView textView = (TextView) view;
		String targetPath = activity.currentPath + "/" + textView.getText().toString();
		activity.navigateTo(targetPath);
		
	}

}
