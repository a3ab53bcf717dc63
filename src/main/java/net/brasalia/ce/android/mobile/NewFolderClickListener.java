/*
 * Opens the dialog for creating a folder under the current path. The inflated layout is kept in
 * the activity's newFolderView so NewFolderOkClickListener can read the folder_name field from it.
 * Both button listeners get this object to reach the activity.
 */
package net.brasalia.ce.android.mobile;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import net.brasalia.ce.android.mobile2.R;

class NewFolderClickListener implements OnClickListener {
	final ActivitySelectSavePath activity;
	
	NewFolderClickListener(ActivitySelectSavePath activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.newFolderView = LayoutInflater.from(activity).inflate(R.layout.view_dialog_new_folder, null);
		// The dialog is not cancelable and is not closed by outside touches, so only its two
		// buttons dismiss it.
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("新建目录")
				.setIcon(android.R.drawable.ic_dialog_info).setView(activity.newFolderView)
				.setCancelable(false)
				.setPositiveButton(R.string.button_text_ok,
						new NewFolderOkClickListener(this))
				.setNegativeButton(R.string.button_text_cancel,
						new NewFolderCancelClickListener(this))
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
