/*
 * Shows the posts of one topic, whose id comes from the "tid" int extra, in a list view, with a
 * reply form inflated once and attached as the list's footer. Loading and replying run on worker
 * threads (PostListLoadThread, ReplyPostThread) that are handed this activity. Both paths first
 * show the progressDialog field, so that dialog is shared between them. A right swipe closes the
 * screen, whether it lands on the list through PostListTouchListener or on the window through
 * onTouchEvent.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.brasalia.course.android.AppSettings;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPostList extends Activity implements GestureDetector.OnGestureListener {
	int topicId;
	int subjectType = 0;
	String tag = "ActivityPostList";
	ListView postListView;
	PostListHandler handler;
	GestureDetector gestureDetector;
	ProgressDialog progressDialog;
	CEApplication app;
	Resources resources;
	JSONObject  postJson;
	/**
	 * Fields the worker threads and handler can reach through the activity they are given; none
	 * are assigned in this class.
	 */
	JSONArray   posts;
	String      pendingText;
	View        replyView;
	/**
	 * 加载titlebar
	 */
	private void loadTitle() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
				titleText.setText(resources.getString(R.string.title_activity_postlist));

		}
	}
	/**
	 * Starts ReplyPostThread, i.e. sends the pending reply; the progress dialog is reused if already
	 * showing so only one is on screen.
	 */
	final void sendReply() {
		// 显示进度条
		if (progressDialog == null || !progressDialog.isShowing()) {
			// The dialog is indeterminate and cancelable, so the user can dismiss it with back
			// while the thread keeps running.
			progressDialog = ProgressDialog.show(this, null, resources.getString(R.string.progressdialog_processing_tips), true, true);
		}
		// 准备数据更新
		ReplyPostThread mPostUploadThread = new ReplyPostThread(this);
		// start() returns at once, so sendReply ends before the upload finishes.
		mPostUploadThread.start();

	}
	/*
	 * 重载帖子列表
	 */
	final void refreshPostList() {
		// 显示进度条
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, null, resources.getString(R.string.progressdialog_processing_tips), true, true);
		}
		// 准备数据更新
		PostListLoadThread mPostLoadThread = new PostListLoadThread(this);
		mPostLoadThread.start();

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_post_list);

		resources = getResources();
		// 修改标题
		loadTitle();
		// 获取Application
		app = (CEApplication) getApplication();
		
		postListView = (ListView) findViewById(R.id.post_list);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a missing "tid" key gives 0.
		topicId       = bundle.getInt("tid");
		handler       = new PostListHandler(this);

		// 为界面添加监听器
		ImageButton btn = (ImageButton) findViewById(R.id.btn_goback);
		btn.setOnClickListener(new PostListCloseListener(this));

		gestureDetector = new GestureDetector(this, this);
		postListView.setOnTouchListener(new PostListTouchListener(this));
		
		// Cache reply view
	    LayoutInflater inflater = LayoutInflater.from(this);
	    // The reply form is inflated with no parent so it can be added as a list footer below; its
	    // save button is wired to ReplyClickListener.
	    replyView = inflater.inflate(R.layout.view_reply, null);
		
		refreshPostList();
		Button replyButton = (Button)replyView.findViewById(R.id.reply_post_button_save);
		replyButton.setOnClickListener(new ReplyClickListener(this));
		postListView.addFooterView(replyView);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true reports the down event as handled; ActivitySelectCourse and
		// ActivityStudyInfo return false here instead.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		AppSettings config = AppSettings.getInstance(this);
		// Either event can be null, for example when the detector never saw the down event, so the
		// distance test is skipped then.
		if (e1 != null && e2 != null) {
			// A close needs a rightward travel greater than getScaledWidth() and a vertical drift
			// smaller than getHalfWidth(); with those at 100 and 50, a fling from (20,200) to
			// (180,230) moves 160 right and 30 down and finishes the activity.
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

		// Only touches that no view consumed reach the activity, and these are forwarded to the
		// same detector used for the list.
		return this.gestureDetector.onTouchEvent(event);

	}


}
