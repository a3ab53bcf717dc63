/*
 * Finishes setting up ActivityCoursewarePlay once the media is prepared. It closes the loading
 * dialog, sizes the seek bar and time labels from the duration, and records the duration. It then
 * resumes from the saved position when that is worthwhile, starts playback, and starts the
 * one-second ProgressTimerTask that drives PlayHandler.
 */
package net.brasalia.ce.android.mobile;

import android.media.MediaPlayer;
import android.widget.Toast;

import java.util.Timer;

import net.brasalia.ce.android.mobile2.R;

//视频可以播放监听器
class PreparedListener implements MediaPlayer.OnPreparedListener
{
	final ActivityCoursewarePlay playActivity;

	PreparedListener(ActivityCoursewarePlay playActivity)
	{
		this.playActivity=playActivity;
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		//初始化播放界面
		playActivity.toggleControllers();	
		//加载完毕结束进度对话框
		if(playActivity.progressDialog!=null&&playActivity.progressDialog.isShowing())
			playActivity.progressDialog.dismiss();
		playActivity.mediaPlayer=mp;
		//如果有两个以上的媒体文件，启用前一/后一按钮，否则禁用前一/后一按钮
		if(playActivity.course.getCoursewares().size()>1)
		{
			// The buttons are only enabled here, never disabled, so a course with a single
			// courseware keeps whatever state they already had.
			playActivity.nextButton.setEnabled(true);
			playActivity.previousButton.setEnabled(true);
		}
		//重新设置调节栏
		playActivity.seekBar.setMax(mp.getDuration());
		//重新设置总时间显示
		playActivity.timeTotalView.setText(playActivity.formatTime(mp.getDuration()));
		//更新当前文件序号和总课件数显示
		playActivity.fileNameView.setText(playActivity.course.getCourseName()+" ["+(playActivity.currentIndex+1)+"/"+playActivity.course.getCoursewares().size()+"]");
		playActivity.playRecord.setDuration(mp.getDuration());
		//标记最后访问时间
		playActivity.playRecord.updateDuration();
		//设置标题栏名称
		playActivity.titleNameView.setText(playActivity.currentCourseware.getCoursewareName());
		//已经播放完成与播放结束相差时间少于60秒，则清空定位时间，从头播放
		long offset=mp.getDuration()-playActivity.savedPosition;
		// A position near the end counts as finished: a 300,000 ms video saved at 250,000 has an
		// offset of 50,000, which is below 60,000, so it restarts from 0.
		if(offset<60*1000)
			playActivity.savedPosition=0;		
		if(playActivity.savedPosition>0)
		{
			//如果保存的有播放位置数据，则跳转到保存的播放位置，并且提示用户已经自动跳转到上次访问的位置
			playActivity.videoView.seekTo((int)playActivity.savedPosition);
			Toast.makeText(playActivity.getApplication(), R.string.tips_seeked_to_last_position, Toast.LENGTH_SHORT).show();
		}
		//开始播放
		playActivity.videoView.start();
		//更新播放按钮显示图片
		playActivity.updatePlayButton();
		//创建播放进度更新计时器，先停掉上一个
		if (playActivity.timer != null) playActivity.timer.cancel();
		// The old timer is cancelled first so only one task sends ticks; the new one fires at once
		// and then every 1000 ms.
		playActivity.timer=new Timer();
		playActivity.timer.schedule(new ProgressTimerTask(this), 0,1000);
	}
}
