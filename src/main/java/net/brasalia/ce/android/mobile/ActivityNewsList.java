/*
 * Shows a list of news items. onCreate builds the NewsListHandler and gesture detector, wires the
 * list and the close and reload buttons, then calls loadNews. loadNews shows a progress dialog
 * unless one is already showing and starts a NewsListLoadThread given this activity. A rightward
 * swipe closes the list through onFling.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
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

public class ActivityNewsList extends Activity implements GestureDetector.OnGestureListener {
	Resources resources;
	ProgressDialog progressDialog;
	JSONObject newsJson;
	JSONArray newsArray;
	ListView newsListView;
	NewsListHandler handler;
	GestureDetector gestureDetector;
	AppSettings appSettings;
	
	private void setTitleText(){
		TextView titleTextView=(TextView)findViewById(R.id.title_text);
		if(titleTextView!=null){
			titleTextView.setText(resources.getString(R.string.title_activity_news_list));
		}
	}
	
	final void loadNews(){
		// Only one dialog exists while one is showing, but every call starts a fresh load thread.
		if((progressDialog==null) || (!progressDialog.isShowing())){
			progressDialog=ProgressDialog.show(this,null,resources.getString(R.string.progressdialog_processing_tips),true,true);
		}
		NewsListLoadThread nlt=new NewsListLoadThread(this);
		nlt.start();
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.activity_news_list);
        resources=this.getResources();
        
        // Read once here and kept, since onFling uses its swipe thresholds on every gesture.
        this.appSettings=AppSettings.getInstance(this);
        
        setTitleText();
        
        // The handler and gesture detector are created before the list's listeners, which use
        // them.
        this.handler=new NewsListHandler(this);
        this.gestureDetector=new GestureDetector(this,this);
        
        newsListView=(ListView)findViewById(R.id.news_list);
        newsListView.setOnItemClickListener(new NewsListItemClickListener(this));
        newsListView.setOnTouchListener(new NewsListTouchListener(this));
        
        ImageButton btnClose=(ImageButton)this.findViewById(R.id.btn_goback);
        btnClose.setOnClickListener(new NewsListCloseListener(this));
        
        ImageButton btnReload=(ImageButton)this.findViewById(R.id.btn_refresh);
        btnReload.setOnClickListener(new NewsListReloadListener(this));
        
        // Loading starts last, after the handler and the list view exist.
        this.loadNews();
    }
    
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result=false;
		if(e1!=null && e2!=null){
			// For example, with getScaledWidth() at 200 and getHalfWidth() at 100, a drag from
			// x=20 to x=260 with 30 px of vertical drift closes the list, while the same drag with
			// 150 px of drift does not.
			if( (e2.getX()-e1.getX()>this.appSettings.getScaledWidth()) && (Math.abs(e2.getY()-e1.getY())<this.appSettings.getHalfWidth())){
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
}
