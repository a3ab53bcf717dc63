/*
 * Collects feedback text and submits it on a background FeedbackSubmitThread while a progress
 * dialog is shown. The submit thread, the click listeners and the FeedbackHandler created in
 * onCreate all receive this activity. A right swipe, detected by a GestureDetector fed from
 * onTouchEvent, closes the screen.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.brasalia.course.android.AppSettings;

import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

public class ActivityFeedback extends Activity implements GestureDetector.OnGestureListener {
	Resources resources;
	EditText contentEdit;
	ProgressDialog loadingDialog;
	Handler handler;
	JSONObject feedbackJson;
	GestureDetector gestureDetector;

	//this method initializes the title text
    private void initTitle() {
        TextView txtTitle = (TextView)findViewById(R.id.title_text);
        if (txtTitle != null) {
            txtTitle.setText(resources.getString(R.string.title_activity_feedback));
        }
    }
	/**
	 * Shows a cancelable loading dialog unless one is already showing, but starts a new submit
	 * thread on every call, so the submission runs off the UI thread.
	 */
	public void submitFeedback() {
		if ((loadingDialog != null) && (loadingDialog.isShowing())) {
			//ignore
		} else {
			loadingDialog = ProgressDialog.show(this, null, 
					resources.getString(R.string.progressdialog_processing_tips)
					, true, true);
		}
		// open thread to process time-consuming work
		(new FeedbackSubmitThread(this, resources)).start();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.activity_feedback);
        //resources
        resources = getResources();
        //title
        this.initTitle();        
        //back
        ImageButton btn = (ImageButton)findViewById(R.id.btn_goback);
        btn.setOnClickListener(new FeedbackBackClickListener(this));
        //controls
        contentEdit = (EditText)findViewById(R.id.feedback_content);
        Button btnSubmit = (Button)this.findViewById(R.id.feedback_button_submit);
        btnSubmit.setOnClickListener(new FeedbackSubmitClickListener(this));
        // The handler is created on the UI thread in onCreate, before any submit can start.
        handler = new FeedbackHandler(this);
        //gesture
        gestureDetector = new GestureDetector(this, this);
    }
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false means onTouchEvent reports down events as not handled.
		return false;
	}
	/**
	 * A fling closes the screen when it moves right by more than the scaled width with vertical
	 * drift under the half width; the settings are fetched again on every fling.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		AppSettings configuration = AppSettings.getInstance(this);
		boolean gotoBack = false;
		if ((e1 != null) && (e2 != null)) {
			if (
				((e2.getX() - e1.getX()) > configuration.getScaledWidth()) && 
				(Math.abs(e2.getY() - e1.getY()) < configuration.getHalfWidth())
				) {
				finish();
				gotoBack = true;
			}
		}
		return gotoBack;
	}
	@Override
	public void onLongPress(MotionEvent e) {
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
	        return gestureDetector.onTouchEvent(event);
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
}
