/*
 * Runs on the Timer's own thread each second and only posts message 1320 to the activity's
 * handler, which does the UI work on its own thread.
 */
package net.brasalia.ce.android.mobile;

import java.util.TimerTask;

//进程条更新计时器
class ProgressTimerTask extends TimerTask
{
	final PreparedListener preparedListener;
	ProgressTimerTask(PreparedListener listener)
	{
		this.preparedListener=listener;
	}
	@Override
	public void run() 
	{
		//发送播放进度更新消息
		if(this.preparedListener.playActivity.videoView!=null)
			this.preparedListener.playActivity.handler.sendEmptyMessage(1320);
	}
}
