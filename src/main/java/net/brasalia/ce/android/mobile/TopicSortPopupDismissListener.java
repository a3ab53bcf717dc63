/*
 * Receives the sort popup's dismiss event, registered once when the popup is built; onDismiss
 * takes no action.
 */
package net.brasalia.ce.android.mobile;

import android.widget.PopupWindow;

class TopicSortPopupDismissListener implements PopupWindow.OnDismissListener {
	final TopicSortPopupClickListener listener;
	TopicSortPopupDismissListener(TopicSortPopupClickListener listener){
		this.listener = listener;
	}

	@Override
	public void onDismiss() {
		
	}
	
}
