/*
 * Handles the cancel button of the delete-downloads confirmation dialog by dismissing the dialog
 * that DownloadedItemClickListener stored on the activity.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

//删除确认对话框按钮事件
class DeleteCancelListener implements DialogInterface.OnClickListener {
	
	final DownloadedItemClickListener owner;
	
	DeleteCancelListener(DownloadedItemClickListener parent) {
		super();
		this.owner = parent;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
   		owner.outer.activity.alertDialog.dismiss();
    }
}
