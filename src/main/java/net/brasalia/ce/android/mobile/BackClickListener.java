/*
 * Implements a two-press back button for the player: the first click sets exitPending and shows a
 * hint toast, and a second click while the flag is still set closes the activity.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.widget.Toast;

import net.brasalia.ce.android.mobile2.R;

//后退按钮点击侦听器
class BackClickListener implements View.OnClickListener
{
	final ActivityCoursewarePlay playActivity;
	BackClickListener(ActivityCoursewarePlay playActivity)
	{
		this.playActivity=playActivity;
	}
	public void onClick(View v)
	{
		if(playActivity.exitPending)
			playActivity.exitActivity();
		else
		{
			// PlayHandler clears this flag again after enough playing ticks.
			playActivity.exitPending=true;
			Toast.makeText(playActivity.getApplication(), playActivity.resources.getString(R.string.tips_mediaplayer_touch_more_to_goback), Toast.LENGTH_SHORT).show();
		}
	}
}
