/*
 * Shows one news article in a WebView, taking the address from the "URL" string extra of the
 * launching intent. onCreate fills the view with a placeholder message, shows a progress dialog,
 * attaches a NewsWebViewClient given this activity and then loads the address. A rightward swipe
 * closes the page.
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

public class ActivityNews extends Activity implements GestureDetector.OnGestureListener {
	WebView webView;
	ProgressDialog progressDialog;
	Resources resources;
	GestureDetector gestureDetector;

	private void setTitleText(){
		TextView titleTextView=(TextView)findViewById(R.id.title_text);
		if(titleTextView!=null){
			titleTextView.setText(resources.getString(R.string.title_activity_news));
		}
	}
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.activity_news);
        resources=this.getResources();
        
        setTitleText();
        
        Bundle bundle=this.getIntent().getExtras();
        String url=bundle.getString("URL");
        webView=(WebView)findViewById(R.id.wv_news_detail);
        // The placeholder is drawn at once, so the view has content while the real page loads.
        webView.loadDataWithBaseURL(null,"正在加载新闻内容，请稍候...","text/html", "utf-8", null);
        if((this.progressDialog == null) || (!this.progressDialog.isShowing())){
            this.progressDialog=ProgressDialog.show(this,null,resources.getString(R.string.progressdialog_processing_tips),true,true);
        }
        // The client is set before loadUrl so it is in place when this page starts loading.
        webView.setWebViewClient(new NewsWebViewClient(this));
        webView.loadUrl(url);
        
        ImageButton btnGoback=(ImageButton)this.findViewById(R.id.btn_goback);
        btnGoback.setOnClickListener(new NewsCloseListener(this));
        
        this.gestureDetector=new GestureDetector(this,this);
        webView.setOnTouchListener(new NewsTouchListener(this));
    }
    
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		AppSettings appSettings=AppSettings.getInstance(this);
		boolean result=false;
		if(e1!=null && e2!=null){
			// Finishes only on a left-to-right drag longer than getScaledWidth() whose vertical
			// drift stays below getHalfWidth(). A leftward drag gives a negative difference and
			// never closes the page.
			if( (e2.getX()-e1.getX()>appSettings.getScaledWidth()) && (Math.abs(e2.getY()-e1.getY())<appSettings.getHalfWidth())){
				this.finish();
				result=true;
			}
		}
		return result;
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
	
	public boolean onTouchEvent(MotionEvent event){
    	// Touches that reach the activity itself rather than being consumed by the web view go to
    	// the detector, so the swipe works there too.
    	return this.gestureDetector.onTouchEvent(event);
    }
    
    int loadState=0;
}
