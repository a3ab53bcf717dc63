/*
 * Shows the signed-in user's course list in an expandable list and lets the user queue course
 * videos for download. onCreate opens the database, builds the settings store and handler, then
 * calls refreshCourses. refreshCourses shows a progress dialog and starts a CourseSyncThread given
 * this activity. The same reload also runs when a child activity returns result code 1911.
 * downloadCourses saves a course and its coursewares locally, adds waiting download records and
 * asks the application to start downloading. A rightward swipe closes the activity through
 * onFling.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.Course;
import net.brasalia.course.android.Courseware;
import net.brasalia.course.android.CoursewareDownloadRecord;
import net.brasalia.course.android.CoursewareStudy;
import net.brasalia.course.android.UserSettingStore;
import net.brasalia.course.android.Training;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMyCourses extends Activity implements GestureDetector.OnGestureListener {
	String tag="ActivityMyCourses";
	Resources resources;
	JSONObject responseJson;
	JSONArray coursesArray;
	ExpandableListView courseListView;
	/**
	 * Network kinds returned by getNetworkType, with none as 0, mobile as 1 and Wi-Fi as 2.
	 */
	final int NET_WIFI=2;
	final int NET_MOBILE=1;
	final int NET_NONE=0;
	boolean play3gConfirmed=false;
	boolean download3gConfirmed = false;
	CeDatabaseHelper dbHelper;
	SQLiteDatabase db;
	ProgressDialog progressDialog;
	UserSettingStore settings;
	AppSettings appSettings;
	Handler handler;
	ArrayList<Training> courses;
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1911 reloads the list; any other result, including the canceled result
		// of a plain back press, leaves the list as it was.
		if(resultCode==1911){
			refreshCourses();
		}
	}
    
	/**
	 * Wi-Fi is checked before mobile, so a device connected to both reports NET_WIFI. A missing
	 * manager, no connected link, or any exception thrown while querying yields NET_NONE.
	 */
	final int getNetworkType(){
		try{
		ConnectivityManager manager=(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=null;
		if(manager!=null){
			info=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(info.getState()==NetworkInfo.State.CONNECTED){
				return NET_WIFI;
			}
			info=manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(info.getState()==NetworkInfo.State.CONNECTED){
			return NET_MOBILE;
			}
		}else{
			Log.d(tag,"ConnectivityManager is null");
		}
		}catch(Exception e){
			Log.d(tag,e.toString());
		}
		return NET_NONE;
	}
	
	final void refreshCourses(){
		// A new dialog is created only when none is showing, so repeated refreshes reuse the
		// visible one, while each call still starts its own sync thread.
		if((progressDialog==null) || (!progressDialog.isShowing())){
			progressDialog=ProgressDialog.show(this,null,resources.getString(R.string.progressdialog_processing_tips),true,true);
		}
		CourseSyncThread cst = new CourseSyncThread(this,resources);
		cst.start();
	}
	
	private void setTitleText(){
		TextView titleTextView=(TextView)findViewById(R.id.title_text);
		if(titleTextView!=null){
			titleTextView.setText(resources.getString(R.string.title_activity_mycourses));
		}
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.activity_mycourses);
        resources=this.getResources();
        appSettings = AppSettings.getInstance(this);
        
        setTitleText();
        
        try{
            // If opening the database throws, the user gets a database-error toast and finish() is
            // called.
            dbHelper=new CeDatabaseHelper(this.getApplication(),this.appSettings.getDbPath(),appSettings.getDbVersion());
            db=dbHelper.getReadableDatabase();
        }catch(Exception e){
        	Log.d(tag,e.toString(),e);
        	Toast.makeText(this.getApplication(), R.string.error_database_error, Toast.LENGTH_SHORT).show();
        	finish();
        }

        // The settings store works on the same readable database opened above.
        settings=new UserSettingStore(this,db);
        
        courseListView=(ExpandableListView)this.findViewById(R.id.expandablelistview_mycourses);
        
        // initialize activity message processor
        this.handler=new CoursesHandler(this);
        
        //refresh course list
        refreshCourses();
        
        ImageButton btnGoback=(ImageButton)this.findViewById(R.id.btn_goback);
        btnGoback.setOnClickListener(new CoursesBackClickListener(this));
        
        ImageButton btnRefresh=(ImageButton)this.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new CoursesReloadClickListener(this));
        
        courseListView.setOnChildClickListener(new CourseChildClickListener(this));
        
        // onTouchEvent forwards every touch that reaches the activity to this detector, so it has
        // to exist once onCreate returns.
        gestureDetector=new GestureDetector(this,this);
        courseListView.setOnTouchListener(new CourseTouchListener(this));
    }
    
    GestureDetector gestureDetector;

    @Override
	protected void onDestroy() {
		super.onDestroy();
        // The database is closed before its helper, and each step is skipped when there is nothing
        // open to close.
        if(db!=null && db.isOpen()){
        	db.close();
        }
        if(dbHelper!=null){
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
		boolean result=false;
		if(e1!=null && e2!=null){
			// Finishes only on a left-to-right drag longer than the scaled width whose vertical
			// drift stays under the half width. For example, with getScaledWidth() at 200 and
			// getHalfWidth() at 100, a drag from (50,400) to (300,440) moves 250 right and 40 down
			// and closes the page. A right-to-left drag never closes it, since the difference is
			// negative.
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
        // show synchronize attention
        CoursewareStudy cwu=new CoursewareStudy(db);
        // This runs on every resume, so coming back from another screen re-counts the locally
        // recorded study minutes for the logged-in user; the long toast appears only when that sum
        // is above zero.
        long minutes=cwu.getSumStudyMinutesForUser(appSettings.getLoginId());
        if(minutes>0){
   			String tips="您当前共有"+minutes+"分钟学时尚未同步\n如需同步，请在主界面进入“同步学时”";
			Toast.makeText(this,tips,Toast.LENGTH_LONG).show();
        }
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
    	// Hands touches that reach the activity itself to the gesture detector so onFling can
    	// close the page.
    	return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * Any exception from the database or storage work below is caught and reported as a
     * database-error toast, so callers never see it.
     */
    final void downloadCourses(Course course){
    	try{
	    	CoursewareDownloadRecord record=new CoursewareDownloadRecord(this.getApplication(),this.db);
	    	// store the course if it is not saved yet
	    	Course courseExisted=new Course(this.db);
	    	// The course row is inserted only when no row with the same oiid exists, so
	    	// downloading the same course twice does not duplicate it.
	    	if(courseExisted.loadByOiid(course.getOiid())!=true){
				course.insert();
			}
	    	// download this course's coursewares
	    	ArrayList coursewares=course.getCoursewares();
	    	Courseware courseware=null;
	    	boolean hasDownload=false;
	    	// Without mounted external storage nothing is recorded or inserted, and only the
	    	// no-sdcard toast is shown.
	    	if(record.isExternalStorageMounted()){
		    	for(int i=0;i<coursewares.size();i++){
		    		// One record object is reused for every courseware in the loop; a courseware
		    		// that already has a download record is skipped rather than queued again.
		    		courseware=(Courseware)coursewares.get(i);
		    		// check if already download this courseware
		    		if(record.loadByCoursewareId(courseware.getCoursewareId())==false){
		    			// this is new file, add a record to the table first
		    			record.setCoursewareId(courseware.getCoursewareId());
		    			// New records start as waiting at quality 0 and point at the courseware's
		    			// MP4 URL. They are added only when resolveFilePath succeeds; otherwise
		    			// the no-sdcard toast shows and the loop moves on to the next courseware.
		    			record.setDownloadStatus(CoursewareDownloadRecord.STATUS_WAITING);
		    			record.setQuality(0);
		    			record.setUrl(courseware.getMp4Url());
		    			if(record.resolveFilePath()){
		    				record.add();
		    				hasDownload=true;
		    			}else{
		    				Toast.makeText(this.getApplication(), R.string.error_no_sdcard, Toast.LENGTH_SHORT).show();
		    			}
		    		}else{
		    			//if already exists in downloadrecords list, ignore
		    			Log.d(tag,"cwid:"+courseware.getCoursewareId()+" already downloaded");
		    		}
		    		// store the courseware if it is not saved yet
		    		Courseware cwExisted=new Courseware(this.db);
		    		// The courseware row is saved whether or not a download was queued, keyed by
		    		// oiid plus courseware id.
		    		if(cwExisted.loadByOiidAndCoursewareId(courseware.getOiid(), courseware.getCoursewareId())!=true){
		    			courseware.insert();
		    		}
		    	}
		    	// notify the download thread to begin work
		    	if(hasDownload){
		    		CEApplication app=(CEApplication)this.getApplication();
		    		app.startDownloads(this);
		    		Toast.makeText(this.getApplication(), R.string.tips_course_downloading, Toast.LENGTH_LONG).show();
		    	}else{
		    		// no file download
		    		Toast.makeText(this.getApplication(), R.string.error_download_nothing_to_be_download, Toast.LENGTH_SHORT).show();
		    	}
	    	}else{
	    		Toast.makeText(this.getApplication(), R.string.error_no_sdcard, Toast.LENGTH_SHORT).show();
	    	}
    	}catch(Exception e){
    		Log.d(tag,e.toString(),e);
    		Toast.makeText(this.getApplication(), R.string.error_database_error, Toast.LENGTH_SHORT).show();
    	}
    }
}
