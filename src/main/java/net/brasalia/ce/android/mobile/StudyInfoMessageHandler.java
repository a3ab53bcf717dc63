/*
 * Applies a successful study-time upload, which StudyTimeUploadThread signals with 1319. It zeroes
 * the local minutes for the selected training. When the reply has a progress field, it copies the
 * server's progress and minutesleft into the stored training, then reloads the list.
 */
package net.brasalia.ce.android.mobile;

import android.os.Handler;
import android.os.Message;

import net.brasalia.course.android.CoursewareStudy;
import net.brasalia.course.android.Training;

class StudyInfoMessageHandler extends Handler {
	final ActivityStudyInfo activity;
	
	StudyInfoMessageHandler(ActivityStudyInfo activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1319) {
			// 学时同步成功，更新本地学时为0，服务器学时也同步了
			CoursewareStudy studyRecord = new CoursewareStudy(activity.database);
			studyRecord.zeroStudyTime(activity.selectedItem.getUserId(), activity.selectedItem.getTrainingId());
			// 更新进度之类的数据
			if (activity.studyJson.has("progress")) {
				Training training = new Training(activity.database);
				if (training.load(activity.config.getLoginId(), activity.selectedItem.getTrainingId())) {
					training.setProgress(activity.studyJson.optInt("progress"));
					// optInt gives 0 when minutesleft is absent.
					training.setMinutesLeft(activity.studyJson.optInt("minutesleft"));
					
					training.update();
				}
			}
			
			// 刷新视图
			activity.loadStudyList();
		}
	}
}
