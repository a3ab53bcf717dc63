/*
 * Shows the sort popup below the sort button. The popup is built on the first click and kept in
 * the activity for reuse. Its 120 by 70 size and its -80 and 10 offsets are in dp, scaled by
 * screen density, so a density of 2 gives 240 by 140 pixels.
 */
package net.brasalia.ce.android.mobile;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;

class TopicSortPopupClickListener implements OnClickListener {
	final ActivityTopicList activity;
	private final ImageButton button;
	TopicSortPopupClickListener(ActivityTopicList activity, ImageButton button){
		super();
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		DisplayMetrics dm = activity.displayHelper.getDisplayMetrics();		
		if (activity.sortPopup == null) {
			int pw = (int) (dm.density * 120);
			int ph = (int) (dm.density * 70);
			activity.sortPopup = new PopupWindow(activity.popupView, pw, ph);
			activity.sortPopup.setFocusable(true);
			activity.sortPopup.setOutsideTouchable(true);
			// A background drawable is set so that outside touches can dismiss the popup.
			activity.sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			activity.sortPopup.setOnDismissListener(new TopicSortPopupDismissListener(this));
		}
		activity.sortPopup.showAsDropDown(button, (int) (-80 * dm.density), (int) (10 * dm.density));
	}

}
