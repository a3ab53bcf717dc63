/*
 * Back button of the player that needs two presses: the first only warns, the second exits.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.widget.Toast;

import net.brasalia.ce.android.mobile2.R;

//后退按钮点击侦听器（Vitamio播放界面），再按一次退出
class GoBackClickListener implements View.OnClickListener
{
	final ActivityCoursewarePlayVitamio activity;
	GoBackClickListener(ActivityCoursewarePlayVitamio activity)
	{
		this.activity=activity;
	}
	public void onClick(View v)
	{
		// Once backPressedOnce is set, a press calls exitActivity.
		if(activity.backPressedOnce)
			activity.exitActivity();
		else
		{
			// The first press sets the flag, zeroes timeoutCount and shows a toast asking for
			// another press.
			activity.backPressedOnce=true;
			activity.timeoutCount=0;
			Toast.makeText(activity.getApplication(), activity.resources.getString(R.string.tips_mediaplayer_touch_more_to_goback), Toast.LENGTH_SHORT).show();
		}
	}
}
