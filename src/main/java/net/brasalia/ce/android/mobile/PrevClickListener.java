/*
 * Moves the player to the previous courseware on click, wrapping around before the first one.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

//上一课件点击侦听器
class PrevClickListener implements View.OnClickListener
{
	final ActivityCoursewarePlay playActivity;
	PrevClickListener(ActivityCoursewarePlay playActivity)
	{
		this.playActivity=playActivity;
	}
	/**
	 * The header is cleared while currentIndex still points to the current item; with four
	 * coursewares, index 0 drops to -1 and wraps to 3.
	 */
	public void onClick(View v)
	{
		//如果播放的是本地文件，则清除文件头数据
		if(playActivity.playLocal)
			playActivity.clearHeader();
		//减小课件序号
		playActivity.currentIndex--;
		//如果课件序号小于0，则从最后一个课件开始播放
		if(playActivity.currentIndex<0)
			playActivity.currentIndex=playActivity.course.getCoursewares().size()-1;
		//播放课件
		playActivity.playCourseware();
	}
}
