/*
 * Starts a study-time upload for one training row, but only when that row had unsynced local
 * minutes at the time it was built. With zero minutes it shows a toast saying there are none.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import net.brasalia.course.android.Training;

class StudyTimeUploadClickListener implements OnClickListener {
	final StudyInfoAdapter adapter;
	private final long studyMinutes;
	private final Training training;
	
	StudyTimeUploadClickListener(StudyInfoAdapter adapter, long studyMinutes, Training training) {
		this.adapter = adapter;
		this.studyMinutes = studyMinutes;
		this.training = training;		
	}

	@Override
	public void onClick(View v) {
		if (studyMinutes > 0) {
			this.adapter.activity.syncStudyRecord(training);
		} else {
			Toast.makeText(adapter.activity.getApplication(), "本地没有未同步学时",
					Toast.LENGTH_SHORT).show();
		}
	}

}
