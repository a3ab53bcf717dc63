/*
 * Toggles the video between playing and paused on a button click, then refreshes the play button
 * image to match the new state.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

//播放/停止监听器
class PlayPauseListener implements View.OnClickListener
{
	final ActivityCoursewarePlay playActivity;
	
	PlayPauseListener(ActivityCoursewarePlay playActivity)
	{
		this.playActivity=playActivity;
	}
	//播放/停止按钮点击事件
	public void onClick(View v)
	{
		if(playActivity.videoView.isPlaying())
			playActivity.videoView.pause();
		else
			playActivity.videoView.start();
		playActivity.updatePlayButton();
	}
}
