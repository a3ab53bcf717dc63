/*
 * Reloads the study list on click through the activity's loadStudyList, the same call used after a
 * successful upload.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.view.View.OnClickListener;

class StudyInfoRefreshClickListener implements OnClickListener {
	final ActivityStudyInfo activity;
	
	StudyInfoRefreshClickListener(ActivityStudyInfo activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadStudyList();
	}

}
