/*
 * Turns a media playback error into an alert dialog over ActivityCoursewarePlay. The dialog's OK
 * button closes the player through ErrorDialogListener, and a touch outside the dialog dismisses
 * it.
 */
package net.brasalia.ce.android.mobile;

import android.app.AlertDialog;
import android.media.MediaPlayer;

import net.brasalia.ce.android.mobile2.R;

//视频播放错误监听器
class ErrorListener implements MediaPlayer.OnErrorListener
{
	final ActivityCoursewarePlay playActivity;
	
	ErrorListener(ActivityCoursewarePlay playActivity)
	{
		this.playActivity=playActivity;
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		String errorMsg="无法播放视频";
		// The message is chosen from the extra code, not from what; any code not listed keeps the
		// generic default text.
		switch(extra) 
		{
		case MediaPlayer.MEDIA_ERROR_IO:
			errorMsg=playActivity.resources.getString(R.string.error_MEDIA_ERROR_IO);
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			errorMsg=playActivity.resources.getString(R.string.error_MEDIA_ERROR_MALFORMED);
			// Only local playback gets the extra hint about downloading the video again.
			if(playActivity.playLocal)
				errorMsg+="\n您可能需要重新下载该视频";
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			errorMsg=playActivity.resources.getString(R.string.error_MEDIA_ERROR_UNSUPPORTED);
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			errorMsg=playActivity.resources.getString(R.string.error_MEDIA_ERROR_TIMED_OUT);
			break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(playActivity);
		builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(errorMsg).setTitle("错误").setPositiveButton("确定",new ErrorDialogListener(this));
		AlertDialog alert=builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener, which would otherwise advance to the next courseware.
		return true;
	}
}
