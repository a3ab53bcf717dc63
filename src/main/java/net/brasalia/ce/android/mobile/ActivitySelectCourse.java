/*
 * Shows the courses of one training, whose id comes from the "tid" int extra, and lets the user
 * select, cancel or reload them. Each action shows a new progress dialog and starts a worker
 * thread (SelectCourseThread, CancelCourseThread or SelectCourseLoadThread) with this activity and
 * its resources. The results reach SelectCourseHandler, which is also given this activity. When
 * resultChanged is true, leaving by the back key or by a right swipe sets result code 1911,
 * passing the launching intent back as data.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.brasalia.course.android.AppSettings;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySelectCourse extends Activity implements GestureDetector.OnGestureListener {
	ProgressDialog progressDialog;
	int trainingId;
	/**
	 * selectedOiid and selectedCourse are not set in this class; selectedCourse is only read here
	 * by the log lines in selectCourse and cancelCourse.
	 */
	int selectedOiid;
	AppSettings config;
	ListView courseListView;
	Handler handler;
	JSONObject courseJson;
	JSONArray courses;
	Resources resources;
	String selectedCourse;
	/**
	 * Stays false unless set from outside this class; a false value means the caller gets no
	 * result when the screen closes.
	 */
	boolean resultChanged = false;
	GestureDetector gestureDetector;

	/**
	 * 加载titlebar
	 */
	private void loadTitle() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {

			titleText.setText(resources.getString(R.string.title_activity_select_course));

		}
	}

	final void selectCourse() {
		Log.v("TrainingActivity.selectcourse", "选择课程：" + selectedCourse);
		// 显示进度条
		progressDialog = ProgressDialog.show(this, null, resources.getString(R.string.progressdialog_processing_tips), true, true);
		// 准备添加课程
		SelectCourseThread mSelectCourseThread = new SelectCourseThread(this, resources);
		mSelectCourseThread.start();

	}

	final void cancelCourse() {
		Log.v("TrainingActivity", "取消课程：" + selectedCourse);
		// 显示进度条
		progressDialog = ProgressDialog.show(this, null, resources.getString(R.string.progressdialog_processing_tips), true, true);
		// 准备取消课程
		CancelCourseThread mCancelCourseThread = new CancelCourseThread(this, resources);
		mCancelCourseThread.start();

	}

	final void reloadCourses() {
		// The log tag is shared with selectCourse, and the message records which training is being
		// reloaded.
		Log.i("TrainingActivity.selectcourse", "重新加载数据：" + trainingId);

		// 显示进度条
		progressDialog = ProgressDialog.show(this, null, resources.getString(R.string.progressdialog_processing_tips), true, true);
		// 准备数据更新
		SelectCourseLoadThread mSelectCourseLoadThread = new SelectCourseLoadThread(this, resources);
		mSelectCourseLoadThread.start();

	}

	@Override
	public void onBackPressed() {
		if (resultChanged) {
			// setResult must come before finish() for the caller to receive it; the original
			// intent is returned as the result data.
			setResult(1911, this.getIntent());
		}
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		setContentView(R.layout.activity_select_course);
		resources = getResources();
		config = AppSettings.getInstance(this);
		// 加载titlebar
		loadTitle();
		// 指定主题ID
		courseListView   = (ListView) findViewById(R.id.training_listview_courselist);
		// Requires the launching intent to carry extras; getExtras() returning null makes this
		// line throw, and a missing "tid" gives 0.
		trainingId       = getIntent().getExtras().getInt("tid");
		// 初始化Handler
		handler = new SelectCourseHandler(this);
		ImageButton imgButton = (ImageButton) findViewById(R.id.btn_goback);
		imgButton.setOnClickListener(new SelectCourseDoneListener(this));
		ImageButton imgRefresh = (ImageButton) findViewById(R.id.btn_refresh);
		imgRefresh.setOnClickListener(new SelectCourseReloadListener(this));

		this.courseListView.setOnItemClickListener(new CourseItemClickListener(this));

		// The first load starts during onCreate, so the list fills in when the load thread's
		// results come back.
		reloadCourses();

		gestureDetector = new GestureDetector(this, this);
		// The list's touch listener receives this activity, so it can reach the gestureDetector
		// field created just above.
		this.courseListView.setOnTouchListener(new SelectCourseTouchListener(this));

	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false reports the down event as not handled by this listener.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		if (e1 != null && e2 != null) {
			// Same swipe test as in ActivityPostList: rightward travel above getScaledWidth() and
			// vertical drift below getHalfWidth(); a matching swipe also sends the 1911 result
			// when resultChanged is set.
			if ((e2.getX() - e1.getX()) > config.getScaledWidth() && Math.abs(e2.getY() - e1.getY()) < config.getHalfWidth()) {
				if (resultChanged) {
					setResult(1911, this.getIntent());
				}
				finish();
				// 响应完成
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches no view consumed are passed to the same detector, so a swipe outside the list
		// also closes the screen.
		return this.gestureDetector.onTouchEvent(event);

	}

}
