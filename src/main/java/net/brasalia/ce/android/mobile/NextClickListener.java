/*
 * Moves the player to the next courseware on click, wrapping around after the last one.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

//下一课件点击侦听器
class NextClickListener implements View.OnClickListener
{
	final ActivityCoursewarePlay playActivity;
	NextClickListener(ActivityCoursewarePlay playActivity)
	{
		this.playActivity=playActivity;
	}
	/**
	 * The header is cleared while currentIndex still points to the current item; with four
	 * coursewares, index 3 wraps to 0.
	 */
	public void onClick(View v)
	{
		//如果播放的是本地文件，则清除文件头数据
		if(playActivity.playLocal)
			playActivity.clearHeader();
		//增加课件序号
		playActivity.currentIndex++;
		//如果序号大于总课件数，则从0重置
		if(playActivity.currentIndex>=playActivity.course.getCoursewares().size())
			playActivity.currentIndex=0;
		//播放课程
		playActivity.playCourseware();
	}
}
