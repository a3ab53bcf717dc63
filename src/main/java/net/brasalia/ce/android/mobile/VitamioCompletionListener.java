/*
 * On the end of a video, plays the next courseware with a toast, or exits the player after the
 * last one.
 */
package net.brasalia.ce.android.mobile;

import android.widget.Toast;

import io.vov.vitamio.MediaPlayer;

import net.brasalia.ce.android.mobile2.R;

class VitamioCompletionListener implements MediaPlayer.OnCompletionListener
{
	final ActivityCoursewarePlayVitamio activity;
	
	VitamioCompletionListener(ActivityCoursewarePlayVitamio activity)
	{
		this.activity=activity;
	}
	//课程播放完成事件，自动播放下一个课件
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		// For example, with 3 coursewares, indexes 0 and 1 move on, while index 2 is the last and
		// exits.
		if(activity.currentIndex<activity.course.getCoursewares().size()-1)
		{
			//如果播放的是本地文件，则清除文件头数据
			if(activity.playingLocal)
				activity.clearHeader();
			//增加课件序号
			activity.currentIndex++;
			//提示用户正在自动播放下一个课件
			Toast.makeText(activity.getApplication(), R.string.tips_mediaplayer_auto_play_next, Toast.LENGTH_SHORT).show();
			//播放课程
			activity.startPlayback();
		}
		else
		{
			activity.exitActivity();
		}
	}
}
