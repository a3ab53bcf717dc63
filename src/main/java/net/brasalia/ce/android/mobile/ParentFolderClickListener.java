/*
 * Moves the folder picker up one level by navigating to the parent of currentPath. getParent gives
 * null for a path with no parent, such as "/".
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;

class ParentFolderClickListener implements OnClickListener {
	final ActivitySelectSavePath activity;
	
	ParentFolderClickListener(ActivitySelectSavePath activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File folder = new File(activity.currentPath);
		activity.navigateTo(folder.getParent());		
	}

}
