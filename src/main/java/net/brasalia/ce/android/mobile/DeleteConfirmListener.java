/*
 * Handles the confirm button of the delete-downloads dialog: it closes the dialog first, then
 * calls the download-management activity's clearDownloads.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

//删除确认对话框按钮事件
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	final DownloadedItemClickListener owner;
	
	DeleteConfirmListener(DownloadedItemClickListener parent) {
		super();
		this.owner = parent;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
   		dialog.dismiss();
   		//执行删除
   		owner.outer.activity.clearDownloads();
    }
}
