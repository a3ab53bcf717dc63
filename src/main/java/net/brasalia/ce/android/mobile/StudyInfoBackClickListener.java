/*
 * Closes the study-info screen when the back control is clicked, by finishing the activity.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.view.View.OnClickListener;

class StudyInfoBackClickListener implements OnClickListener {
	final ActivityStudyInfo activity;
	
	StudyInfoBackClickListener(ActivityStudyInfo activity){
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}

}
