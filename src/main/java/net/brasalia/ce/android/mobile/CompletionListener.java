/*
 * Reacts to the end of a courseware video by auto-playing the next courseware in the course, or by
 * closing the player after the last one.
 */
package net.brasalia.ce.android.mobile;

import android.media.MediaPlayer;
import android.widget.Toast;

import net.brasalia.ce.android.mobile2.R;

class CompletionListener implements MediaPlayer.OnCompletionListener
{
	final ActivityCoursewarePlay playActivity;
	
	CompletionListener(ActivityCoursewarePlay playActivity)
	{
		this.playActivity=playActivity;
	}
	//课程播放完成事件，自动播放下一个课件
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		// Advances only when a later item exists: with three coursewares, indices 0 and 1 move on
		// and index 2 exits.
		if(playActivity.currentIndex<playActivity.course.getCoursewares().size()-1)
		{
			//如果播放的是本地文件，则清除文件头数据
			if(playActivity.playLocal)
				playActivity.clearHeader();
			//增加课件序号
			playActivity.currentIndex++;
			//提示用户正在自动播放下一个课件
			Toast.makeText(playActivity.getApplication(), R.string.tips_mediaplayer_auto_play_next, Toast.LENGTH_SHORT).show();
			//播放课程
			playActivity.playCourseware();
		}
		else
		{
			playActivity.exitActivity();
		}
	}
}
