/*
 * Handles the OK button of the playback error dialog by closing the player activity that the
 * owning ErrorListener refers to.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

//错误对话框确定按钮监听器
class ErrorDialogListener implements DialogInterface.OnClickListener
{
	final ErrorListener errorListener;
	ErrorDialogListener(ErrorListener errorListener)
	{
		this.errorListener=errorListener;
	}
	//确定按钮点击事件处理
	public void onClick(DialogInterface dialog, int which) 
	{
		//结束播放活动
		errorListener.playActivity.exitActivity();
	}
}
