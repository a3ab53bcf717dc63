/*
 * Previous button of the player: steps back one courseware, wrapping from the first to the last,
 * and starts it.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

//上一课件点击侦听器（Vitamio播放界面）
class PreviousClickListener implements View.OnClickListener
{
	final ActivityCoursewarePlayVitamio activity;
	PreviousClickListener(ActivityCoursewarePlayVitamio activity)
	{
		this.activity=activity;
	}
	/**
	 * For example, with 4 coursewares and index 0, the index becomes -1 and then wraps to 3.
	 */
	public void onClick(View v)
	{
		//如果播放的是本地文件，则清除文件头数据
		if(activity.playingLocal)
			activity.clearHeader();
		//减小课件序号
		activity.currentIndex--;
		//如果课件序号小于0，则从最后一个课件开始播放
		if(activity.currentIndex<0)
			activity.currentIndex=activity.course.getCoursewares().size()-1;
		//播放课件
		activity.startPlayback();
	}
}
