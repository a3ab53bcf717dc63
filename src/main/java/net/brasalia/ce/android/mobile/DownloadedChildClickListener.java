/*
 * Click on a downloaded course: stores that course in the activity, then offers to play it or
 * delete its offline coursewares.
 */
package net.brasalia.ce.android.mobile;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;

import net.brasalia.ce.android.mobile2.R;

/**
 * 点击已下载的课程，选择播放或删除
 */
class DownloadedChildClickListener implements ExpandableListView.OnChildClickListener {

	final ActivityDownloadManage activity;

	DownloadedChildClickListener(ActivityDownloadManage activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The dialog's actions work on this course.
		activity.course = activity.downloadedAdapter.getChildItem(groupPosition, childPosition);
		AlertDialog functionChooser = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.title_courseware_select_function)
				.setItems(new String[] {"立即播放课程", "删除所有的离线课件"}, new DownloadedItemClickListener(this))
				.create();
		// Touching outside closes the dialog with no action.
		functionChooser.setCanceledOnTouchOutside(true);
		functionChooser.show();
		// Returns false, so the click is not reported as handled.
		return false;
	}
}
