/*
 * Lists study records kept in the local database and can upload one training's pending study time
 * to the server. The database is opened read-only in onCreate, used by StudyInfoAdapter and
 * CoursewareStudy, and closed in onDestroy. syncStudyRecord starts a StudyTimeUploadThread only in
 * online mode and only when there are rows to send; the thread and StudyInfoMessageHandler are
 * both handed this activity. A right swipe closes the screen.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.CoursewareStudy;
import net.brasalia.course.android.Training;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityStudyInfo extends Activity implements
		GestureDetector.OnGestureListener {
	GestureDetector gestureDetector;
	Resources resources;
	ListView studyListView;
	/**
	 * Holds the training last passed to syncStudyRecord in online mode.
	 */
	Training selectedItem;
	JSONObject studyJson;
	Handler handler;
	ProgressDialog progressDialog;
	CeDatabaseHelper dbHelper;
	SQLiteDatabase database;
	AppSettings config;
	private String tag = "ActivityStudyInfo";

	/**
	 * 加载titlebar
	 */
	private void loadTitle() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {

			titleText.setText(resources
					.getString(R.string.title_activity_studyinfo));

		}
	}

	final void syncStudyRecord(Training training) {
		// 同步本地学习记录
		if (config.getLoginMode() == AppSettings.MODE_OFFLINE) {
			android.widget.Toast.makeText(getApplication(), "本地登录无法同步学时，请在线登陆后同步",
					android.widget.Toast.LENGTH_SHORT).show();
		} else {
			selectedItem = training;
			// Asks CoursewareStudy for the study time still to upload for this user and training;
			// an empty array means no dialog, no thread and no message to the user.
			JSONArray results = new CoursewareStudy(database).getUploadStudyTime(
					selectedItem.getUserId(),
					selectedItem.getTrainingId());
			if (results.length() > 0) {
				// 显示进度条
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = ProgressDialog
							.show(this,
									null,
									resources
											.getString(R.string.progressdialog_processing_tips),
									true, true);
				}

				StudyTimeUploadThread studyTimeUploadThread = new StudyTimeUploadThread(
						this, results);
				studyTimeUploadThread.start();
			}
		}

	}

	final void loadStudyList() {
		StudyInfoAdapter studyInfoAdapter = new StudyInfoAdapter(this);
		// An empty adapter still replaces the list's adapter below, so the toast is shown
		// alongside an emptied list.
		if (studyInfoAdapter.getCount() == 0) {
			android.widget.Toast.makeText(getApplication(), "本地还没有任何学习记录",
					android.widget.Toast.LENGTH_LONG).show();
		}
		studyListView.setAdapter(studyInfoAdapter);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		setContentView(R.layout.activity_studyinfo);
		resources = this.getResources();
		config = AppSettings.getInstance(this);
		loadTitle();

		// If opening the database fails, finish() only schedules the close; database stays null
		// and the rest of onCreate, including loadStudyList, still runs.
		try {
			dbHelper = new CeDatabaseHelper(getApplication(), config.getDbPath(), config.getDbVersion());
			database = dbHelper.getReadableDatabase();
		} catch (Exception ex) {
			android.widget.Toast.makeText(getApplication(), R.string.error_database_error, Toast.LENGTH_SHORT).show();
			finish();
		}
		
		studyListView = (ListView) findViewById(R.id.training_studyinfo_list);

		gestureDetector = new GestureDetector(this, this);
		studyListView.setOnTouchListener(new StudyInfoTouchListener(this));
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_goback);
		btnBack.setOnClickListener(new StudyInfoBackClickListener(this));

		ImageButton btnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new StudyInfoRefreshClickListener(this));

		handler = new StudyInfoMessageHandler(this);

		// The first list is built on the UI thread during onCreate, with no progress dialog.
		loadStudyList();

	}

	@Override
	protected void onDestroy() {
		// super.onDestroy runs first here; the database is then closed before its helper.
		super.onDestroy();
		// destroy的时候关闭数据库链接
		if (database != null) {
			if (database.isOpen()) {
				database.close();
			}
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Same swipe test as the other screens: rightward travel above getScaledWidth() and
		// vertical drift below getHalfWidth().
		if (e1 != null && e2 != null) {
			if ((e2.getX() - e1.getX()) > config.getScaledWidth()
					&& Math.abs(e2.getY() - e1.getY()) < config.getHalfWidth()) {

				finish();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 应用退到后台时，友盟调用此API实现时长统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 应用从后台重新到前台调用此API
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {

		// Touches no view consumed reach the same detector as the list's, so a swipe anywhere on
		// the screen can close it.
		return this.gestureDetector.onTouchEvent(event);

	}

}
