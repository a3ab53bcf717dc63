/*
 * Lets the user drag the play position: starting a drag pauses playback, each progress change
 * updates the time label, and releasing seeks to that point and resumes.
 */
package net.brasalia.ce.android.mobile;

import android.widget.SeekBar;

//播放进度拖动侦听器
class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final ActivityCoursewarePlay playActivity;
	SeekBarListener(ActivityCoursewarePlay playActivity)
	{
		this.playActivity=playActivity;
	}
	/**
	 * fromUser is ignored, so PlayHandler's own setProgress calls also refresh the label.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
	{
		//进度发生变化，更新时间显示
		playActivity.timeCurrentView.setText(playActivity.formatTime(progress));
	}
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		//如果拖动开始时正在播放，则暂停播放
		if(playActivity.videoView.isPlaying())
			playActivity.videoView.pause();
		playActivity.updatePlayButton();
	}
	/**
	 * Playback always starts after a drag, even if it was paused before the drag began.
	 */
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		//拖动结束，跳转到当前进度
		playActivity.videoView.seekTo(seekBar.getProgress());
		//开始播放
		playActivity.videoView.start();
		playActivity.updatePlayButton();
	}
}
