/*
 * Closes the new-folder dialog without creating a folder. It calls setDialogShowing with true just
 * before dismiss, as the OK listener does on success.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

class NewFolderCancelClickListener implements DialogInterface.OnClickListener {
	final NewFolderClickListener dialogListener;
	
	NewFolderCancelClickListener(NewFolderClickListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActivitySelectSavePath.setDialogShowing(dialog, true);
		dialog.dismiss();
	}

}
