/*
 * Turns a playback error into an alert dialog whose OK button closes the player; the same object
 * serves as both listeners.
 */
package net.brasalia.ce.android.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;

import io.vov.vitamio.MediaPlayer;

import net.brasalia.ce.android.mobile2.R;

//视频播放错误监听器（Vitamio播放界面），也是错误对话框确定按钮的监听器
class PlaybackErrorListener implements MediaPlayer.OnErrorListener, DialogInterface.OnClickListener
{
	final ActivityCoursewarePlayVitamio activity;
	
	PlaybackErrorListener(ActivityCoursewarePlayVitamio activity)
	{
		this.activity=activity;
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		// Kept when the extra code matches none of the cases below.
		String errorMsg="无法播放视频";
		// The message is chosen by extra, not by what; each listed code picks its own string
		// resource.
		switch(extra) 
		{
		case -1004:
			errorMsg=activity.resources.getString(R.string.error_MEDIA_ERROR_IO);
			break;
		case -1007:
			errorMsg=activity.resources.getString(R.string.error_MEDIA_ERROR_MALFORMED);
			// For a malformed local file the message adds a hint to download the video again.
			if(activity.playingLocal)
				errorMsg+="\n您可能需要重新下载该视频";
			break;
		case -1010:
			errorMsg=activity.resources.getString(R.string.error_MEDIA_ERROR_UNSUPPORTED);
			break;
		case -110:
			errorMsg=activity.resources.getString(R.string.error_MEDIA_ERROR_TIMED_OUT);
			break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Passing this makes onClick below the handler for the OK button.
		builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(errorMsg).setTitle("错误").setPositiveButton("确定",this);
		AlertDialog alert=builder.create();
		// Touching outside only closes the dialog; the player then stays open.
		alert.setCanceledOnTouchOutside(true);
		alert.show();
		// Returns true to report the error as handled.
		return true;
	}
	//确定按钮点击事件处理，结束播放活动
	public void onClick(DialogInterface dialog, int which) 
	{
		// The OK button ends playback by calling exitActivity.
		activity.exitActivity();
	}
}
