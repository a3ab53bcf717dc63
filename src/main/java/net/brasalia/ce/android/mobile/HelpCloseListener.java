/*
 * Closes the help screen when its close control is clicked.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

//点击关闭使用帮助
class HelpCloseListener implements View.OnClickListener{
    
	final ActivityHelp activity;
	
	HelpCloseListener(ActivityHelp activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
