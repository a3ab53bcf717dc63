/*
 * Shows a help page from a URL in a WebView, with a busy dialog while it loads and a back button
 * that closes the screen. The activity is also its own gesture listener: touch events reaching it
 * go to a GestureDetector, and only a horizontal fling is handled.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.brasalia.course.android.AppSettings;
import net.brasalia.ce.android.mobile2.R;

public class ActivityHelp extends Activity implements GestureDetector.OnGestureListener {

	Resources resources;
	GestureDetector gestureDetector;
	ProgressDialog progressDialog;

	private void updateTitle() {
		TextView title = (TextView) findViewById(R.id.title_text);
		if (title != null) {
			title.setText(resources.getString(R.string.title_activity_help));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_help);
		resources = getResources();
		updateTitle();
		WebView viewContent = (WebView) findViewById(R.id.wv_help_content);
		// 返回按钮
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_goback);
		btnBack.setOnClickListener(new HelpCloseListener(this));

		gestureDetector = new GestureDetector(this, this);

		// The dialog is indeterminate and cancelable, so the user can dismiss it if the page never
		// finishes.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, null,
					resources.getString(R.string.progressdialog_processing_tips),
					true, true);
		}

		// The URL comes from a string resource. The busy dialog is left open here, and the client
		// set next receives the activity.
		viewContent.loadUrl(resources.getString(R.string.api_url_help));
		viewContent.setWebViewClient(new HelpWebViewClient(this));
		viewContent.setOnTouchListener(new HelpTouchListener(this));
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returns true only when the fling closes the screen. Null start or end events give false.
		boolean ret = false;
		AppSettings appConfig = AppSettings.getInstance(this);
		if (e1 != null && e2 != null) {
			// The swipe must go left to right by more than the scaled width, and drift vertically
			// by less than the half width; other swipes are ignored.
			if (e2.getX() - e1.getX() > appConfig.getScaledWidth()
					&& Math.abs(e2.getY() - e1.getY()) < appConfig.getHalfWidth()) {
				this.finish();
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only events delivered to the activity itself pass through here; the WebView has its own
		// touch listener.
		return gestureDetector.onTouchEvent(event);
	}

}
