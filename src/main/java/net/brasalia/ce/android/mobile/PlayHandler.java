/*
 * Does player work on its looper's thread for ActivityCoursewarePlay. Message 1319 loads
 * pendingUrl into the video view and shows a spinner dialog. Message 1320, which ProgressTimerTask
 * sends through the activity's handler each second, refreshes the time label and seek bar. It also
 * pauses playback when the ringer is muted, hides idle controllers, cancels a pending double-back
 * exit after a while, and saves the play record.
 */
package net.brasalia.ce.android.mobile;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import net.brasalia.ce.android.mobile2.R;

//播放控制处理器，在此处理循环，动态更新播放进度和过快播放控制
class PlayHandler extends Handler
{
	final ActivityCoursewarePlay playActivity;
	
	PlayHandler(ActivityCoursewarePlay playActivity)
	{
		this.playActivity=playActivity;
	}
	public void handleMessage(Message msg) 
	{
		//开始播放，设置播放地址并显示进度条
		if(msg.what==1319)
		{
			playActivity.videoView.setVideoURI(Uri.parse(playActivity.pendingUrl));
			//开始转圈
			if(playActivity.progressDialog==null||!playActivity.progressDialog.isShowing())
				playActivity.progressDialog=ProgressDialog.show(playActivity, null, playActivity.resources.getString(R.string.progressdialog_processing_networkmedia_tips), true, true);
		}
		else if(msg.what==1320)
		{
			// All tick work is skipped while paused, so the timeouts and study seconds advance
			// only during playback. The secondary bar shows the buffered share: a 600,000 ms video
			// that is 40% buffered marks 240,000.
			if(playActivity.videoView.isPlaying())
			{
				//更新当前播放时间
				playActivity.timeCurrentView.setText(playActivity.formatTime(playActivity.videoView.getCurrentPosition()));
				//修改播放进度条
				playActivity.seekBar.setProgress(playActivity.videoView.getCurrentPosition());
				// Silent and vibrate both count as muted; any other ringer mode leaves the
				// previous value.
				if(playActivity.audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
					playActivity.ringerSilent=false;
				if(playActivity.audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT)
					playActivity.ringerSilent=true;
				if(playActivity.audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE)
					playActivity.ringerSilent=true;
				// Pausing here means later ticks do no work, so the toast shows once until
				// playback resumes.
				if(playActivity.ringerSilent)
				{
					//暂停播放
					playActivity.videoView.pause();
					playActivity.updatePlayButton();
					Toast.makeText(playActivity.getApplication(), playActivity.resources.getString(R.string.error_audio_silent), Toast.LENGTH_SHORT).show();
				}
				//更新二次进度条
				playActivity.seekBar.setSecondaryProgress(playActivity.videoView.getDuration()*playActivity.videoView.getBufferPercentage()/100);
				//如果播放器控件是显示的，且控件已经显示了10秒钟以上，则隐藏控件
				if(playActivity.controllerShowing)
					if(System.currentTimeMillis()-playActivity.lastShowTime>10000)
						playActivity.hideControllers();
				//更新后退键两次后退功能
				playActivity.timeoutCount++;
				//超过10秒钟，重置后退键两次后退功能
				if(playActivity.timeoutCount>10)
				{
					// timeoutCount counts ticks, so a first back press stays armed for about 11
					// seconds of playback before this disarms it.
					playActivity.exitPending=false;
					playActivity.timeoutCount=0;
				}				
				try
				{
					//设置当前播放时间戳
					playActivity.playRecord.setLastPosition(playActivity.videoView.getCurrentPosition());
					//设置当前系统时间戳
					playActivity.playRecord.setLastDate(System.currentTimeMillis());
					// One study second is credited per tick, which matches the timer's 1000 ms
					// period.
					playActivity.playRecord.setStudySeconds(playActivity.playRecord.getStudySeconds()+1);
					playActivity.playRecord.update();
				}
				catch(Exception ex)
				{
					// A failed save is only logged; playback continues and the next tick calls
					// update again.
					Log.d("ActivityCoursewarePlay", "更新数据库播放位置失败",ex);
				}
			}
		}
	}
}
