package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import net.brasalia.course.android.AppSettings;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Forum topic list: loads pages of topics, all or only the user's own, and loads the next page
 * when scrolled to the bottom; a rightward fling closes it.
 */
public class ActivityTopicList extends Activity implements GestureDetector.OnGestureListener {
	Resources resources;
	Resources displayHelper;
	String topicUrl;
	JSONObject topicJson;
	JSONArray results;
	ListView topicListView;
	View footerView;
	View popupView;
	PopupWindow sortPopup;
	ArrayList<Map<String, Object>> topicItems;
	SimpleAdapter topicAdapter;
	boolean appendMode;
	boolean hasMore;
	boolean loading;
	boolean loadingMore;
	boolean atBottom;
	ProgressDialog progressDialog;
	Handler handler;
	GestureDetector gestureDetector;

	/**
	 * 加载titlebar
	 */
	private void loadTitle() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(resources.getString(R.string.title_activity_topic_list));
		}
	}

	/**
	 * Starts loading topicUrl unless a load is running. A load started with loadingMore set
	 * appends the page to the rows already shown.
	 */
	final void loadTopics() {
		// A call while loading is set does nothing, so repeated scroll or tap events start at most
		// one load.
		if (loading) {
			return;
		}
		loading = true;
		// appendMode copies loadingMore at the start, so later changes to loadingMore do not
		// affect the load already running.
		appendMode = loadingMore;
		atBottom = false;
		// The sort popup is closed so it does not stay open over the progress dialog.
		if (sortPopup != null && sortPopup.isShowing()) {
			sortPopup.dismiss();
		}
		// The dialog is indeterminate and can be cancelled with back; cancelling only closes it,
		// and the load thread keeps running.
		progressDialog = ProgressDialog.show(this, null, resources.getString(R.string.progressdialog_processing_tips), true, true);
		new TopicLoadThread(this).start();
	}

	/**
	 * Empties the list and resets the paging flags, so a new first page can be loaded.
	 */
	final void clearTopics() {
		if (topicItems != null) {
			topicItems.clear();
			if (topicAdapter != null) {
				topicAdapter.notifyDataSetChanged();
			}
		}
		hasMore = false;
		atBottom = false;
		// 加载失败后标志不会被清除，这里重置
		loading = false;
		loadingMore = false;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_topic_list);
		resources = getResources();
		// displayHelper is the same Resources object as resources, not a second lookup.
		displayHelper = resources;
		loadTitle();

		// The list starts with all topics; the own-topics list is this URL with "?self=1" added,
		// as onRestart rebuilds it.
		topicUrl = resources.getString(R.string.api_url_topic_list);
		appendMode = false;
		handler = new TopicListMessageHandler(this);
		gestureDetector = new GestureDetector(this, this);

		topicListView = (ListView) findViewById(R.id.topic_list);
		topicListView.setOnItemClickListener(new TopicItemClickListener(this));
		topicListView.setOnScrollListener(new TopicScrollListener(this));
		topicListView.setOnTouchListener(new TopicTouchListener(this));

		// 页脚和排序弹出框都不带父视图
		LayoutInflater inflater = LayoutInflater.from(this);
		footerView = inflater.inflate(R.layout.view_topic_footer, null);
		popupView = inflater.inflate(R.layout.view_topic_popup, null);
		popupView.findViewById(R.id.btn_topic_all).setOnClickListener(new TopicAllClickListener(this));
		popupView.findViewById(R.id.btn_topic_self).setOnClickListener(new TopicSelfClickListener(this));

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_goback);
		btnBack.setOnClickListener(new TopicBackClickListener(this));
		ImageButton btnNewPost = (ImageButton) findViewById(R.id.btn_new_post);
		btnNewPost.setOnClickListener(new TopicNewPostClickListener(this));
		ImageButton btnSort = (ImageButton) findViewById(R.id.btn_sort);
		btnSort.setOnClickListener(new TopicSortPopupClickListener(this, btnSort));

		// The first load runs with loadingMore false, so it replaces the list instead of
		// appending.
		loadTopics();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		AppSettings config = AppSettings.getInstance(this);
		// Only distance is checked, not velocity; e1 can be null when the detector did not see the
		// down event.
		if (e1 != null && e2 != null) {
			// 向右滑动超过一定距离，且垂直偏移不大时关闭页面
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

	/**
	 * Back from a topic or a new post: the first page of the same list (all or own) is loaded
	 * again, so new topics and replies show.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		String first = resources.getString(R.string.api_url_topic_list);
		// Any URL containing self=1, such as a later own-topics page, goes back to the first
		// own-topics page; anything else goes back to the first page of all topics.
		topicUrl = topicUrl.contains("self=1") ? first + "?self=1" : first;
		// This must run before loadTopics because it clears loading; a flag left set after a
		// failed load would otherwise make loadTopics return without loading.
		clearTopics();
		loadTopics();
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

		// Touches that reach the activity go to the gesture detector, so a fling can close the
		// page.
		return this.gestureDetector.onTouchEvent(event);

	}
}
