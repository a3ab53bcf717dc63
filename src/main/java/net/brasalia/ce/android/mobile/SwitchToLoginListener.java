/*
 * Opens ActivityLogin and closes this screen.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;

import net.brasalia.ce.android.mobile2.R;

//切换至在线登录页面
class SwitchToLoginListener implements View.OnClickListener {
	
	final ActivityGroupLogin activity;

	SwitchToLoginListener(ActivityGroupLogin activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		//转至在线登录界面
		Intent intent = new Intent(activity, ActivityLogin.class);
		activity.startActivity(intent);
		//界面跳转动画
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		activity.finish();
	}

}
