/*
 * Lists the logged-in user's trainings with their study progress. The records are read once in the
 * constructor. Each getView call also sums the user's local study minutes for that training from
 * the database and hands them, with the record, to the row's upload button.
 */
package net.brasalia.ce.android.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.brasalia.course.android.CoursewareStudy;
import net.brasalia.course.android.Training;
import net.brasalia.ce.android.mobile2.R;

class StudyInfoAdapter extends BaseAdapter {	
	final ActivityStudyInfo activity;
	ArrayList records;
	
	public StudyInfoAdapter(ActivityStudyInfo activity) {
		super();
		this.activity = activity;
		Training training = new Training(this.activity.database);
		// The list is fixed at construction, so later database changes show only in a new adapter.
		records = training.getUserTrainings(this.activity.config.getLoginId());
	}
	
	public Training getRecord(int idx) {
		return (Training) records.get(idx);
	}
	
	public int getCount() {
		return records.size();
	}

	public Object getItem(int position) {
		return getRecord(position);
	}

	public long getItemId(int position) {
		// The training id serves as the row id, and getView casts it to int for the local-minutes
		// query.
		return getRecord(position).getTrainingId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CoursewareStudy study = new CoursewareStudy(activity.database);
		long studyTime = study.getSumStudyMinutes(activity.config.getLoginId(),
				(int) getItemId(position));
		View v = LayoutInflater.from(activity).inflate(
				R.layout.view_training_study_info, null);
		TextView localStudyTimeTextView = (TextView) v
				.findViewById(R.id.training_studytime_local);
		TextView itemTitleView = (TextView) v
				.findViewById(R.id.training_studyinfo_title);
		TextView studyTimeLeftTextView = (TextView) v
				.findViewById(R.id.training_studytime_left);
		TextView progressTextView = (TextView) v
				.findViewById(R.id.training_progress_text);
		ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.training_progress);
		Training record = getRecord(position);
		// A minimum of zero or less shows "未知" (unknown) instead of the minutes left.
		if (record.getMinMinutes() <= 0) {
			studyTimeLeftTextView.setText( "未知");
		} else {
			studyTimeLeftTextView.setText(record.getMinutesLeft() + "分钟");
		}
		itemTitleView.setText(record.getTrainingName());
		// A progress of 45 gives a bar at 45 and the text "45%".
		progressBar.setProgress(record.getProgress());
		progressTextView.setText(record.getProgress() + "%");
		localStudyTimeTextView.setText(studyTime + "分钟");
		
		Button uploadStudyTimeButton = (Button) v.findViewById(R.id.btn_upload_studytime);
		// The listener keeps the minutes computed here and does not recount them when clicked.
		uploadStudyTimeButton.setOnClickListener(new StudyTimeUploadClickListener(this, studyTime, record));
		return v;
	}

}
