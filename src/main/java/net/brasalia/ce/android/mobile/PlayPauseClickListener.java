/*
 * Play/pause button of the player: toggles the video and updates the icon.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

//播放/停止监听器（Vitamio播放界面）
class PlayPauseClickListener implements View.OnClickListener
{
	final ActivityCoursewarePlayVitamio activity;
	
	PlayPauseClickListener(ActivityCoursewarePlayVitamio activity)
	{
		this.activity=activity;
	}
	//播放/停止按钮点击事件
	public void onClick(View v)
	{
		if(activity.videoView.isPlaying())
			activity.videoView.pause();
		else
			activity.videoView.start();
		// Runs after start or pause, so the icon matches the new state.
		activity.updatePlayPauseIcon();
	}
}
