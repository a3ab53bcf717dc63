/*
 * Timer task that asks the player activity's handler to update progress.
 */
package net.brasalia.ce.android.mobile;

import java.util.TimerTask;

//进程条更新计时器（Vitamio播放界面）
class VitamioProgressTimerTask extends TimerTask
{
	final PlaybackPreparedListener preparedListener;
	VitamioProgressTimerTask(PlaybackPreparedListener listener)
	{
		this.preparedListener=listener;
	}
	/**
	 * Sends message 1320 to the activity's handler when a videoView exists.
	 */
	@Override
	public void run() 
	{
		//发送播放进度更新消息
		if(this.preparedListener.activity.videoView!=null)
			this.preparedListener.activity.handler.sendEmptyMessage(1320);
	}
}
