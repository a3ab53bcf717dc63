/*
 * Next button of the player: moves ahead one courseware, wrapping to the first after the last, and
 * starts it.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

//下一课件点击侦听器（Vitamio播放界面）
class VitamioNextClickListener implements View.OnClickListener
{
	final ActivityCoursewarePlayVitamio activity;
	VitamioNextClickListener(ActivityCoursewarePlayVitamio activity)
	{
		this.activity=activity;
	}
	/**
	 * For example, with 3 coursewares and index 2, the index becomes 3 and then wraps to 0.
	 */
	public void onClick(View v)
	{
		//如果播放的是本地文件，则清除文件头数据
		if(activity.playingLocal)
			activity.clearHeader();
		//增加课件序号
		activity.currentIndex++;
		//如果序号大于总课件数，则从0重置
		if(activity.currentIndex>=activity.course.getCoursewares().size())
			activity.currentIndex=0;
		//播放课程
		activity.startPlayback();
	}
}
