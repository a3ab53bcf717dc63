/*
 * Shows the download manager screen: courseware downloads still in progress in a plain list,
 * finished downloads in an expandable list with every group opened, and the total and free space
 * of the storage location. updateStorageInfo is the single redraw path, rebuilding both adapters
 * and then the space figures; it runs from onCreate and after clearDownloads. Whenever the
 * in-progress list is rebuilt with entries, a one-shot timer schedules a RefreshTask. A right
 * swipe recognised by the GestureDetector finishes the activity.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.Course;
import net.brasalia.course.android.Courseware;
import net.brasalia.course.android.CoursewareDownloadRecord;
import net.brasalia.course.android.UserSettingStore;

import net.brasalia.ce.android.mobile2.R;

public class ActivityDownloadManage extends Activity implements GestureDetector.OnGestureListener {
    String tag = "ActivityDownloadManage";
    AppSettings appConfig;
    CEApplication app;
    CeDatabaseHelper dbHelper;
    Handler handler;
    GestureDetector gestureDetector;
    TextView storageStatView;
    ListView downloadingList;
    ExpandableListView downloadedList;
    TextView downloadingTitle;
    SQLiteDatabase database;
    UserSettingStore settings;
    DownloadedAdapter downloadedAdapter;
    Resources resources;
    long lastTimestamp;
    boolean loading;
    Course course;
    AlertDialog alertDialog;
    DownloadingAdapter downloadingAdapter;  
    int downloadCount = 0;
    Timer refreshTimer;
    
    private void initTitle() {
        TextView txtTitle = (TextView)findViewById(R.id.title_text);
        if (txtTitle != null) {
            txtTitle.setText(resources.getString(R.string.title_download_manage));
        }
    }
    
    /**
     * Deletes the download record of each courseware in the course field that has one, then
     * redraws the screen; course must be set before this is called. One CoursewareDownloadRecord
     * is reused and reloaded for each courseware id.
     */
    final void clearDownloads() {
        CoursewareDownloadRecord download = new CoursewareDownloadRecord(
                this, database);
        ArrayList<Courseware> cwList = course.getCoursewares();
        for (int i = 0; i < cwList.size(); i++) {
            if (download.loadByCoursewareId(cwList.get(i).getCoursewareId())) {
                download.delete();
            }
        }
        updateStorageInfo();
    }
    /**
     * Rebuilds the in-progress adapter and hides the list and its title when it is empty. Any
     * earlier timer is cancelled before a new one is created, so at most one refresh is pending;
     * Timer.schedule with a single delay runs RefreshTask once, 2000 ms later.
     */
    final void loadDownloading() {
        Log.d(tag, "loadDownloading");
        downloadingAdapter = new DownloadingAdapter(this);
        if (downloadingAdapter.getCount() == 0) {
            downloadingTitle.setVisibility(View.GONE);
            downloadingList.setVisibility(View.GONE);
        } else {
            downloadingTitle.setVisibility(View.VISIBLE);
            downloadingList.setVisibility(View.VISIBLE);
            downloadingList.setAdapter(downloadingAdapter);
        }
        if (refreshTimer != null) refreshTimer.cancel();
        if (downloadingAdapter.getCount() > 0) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTask(this), 2000);
        }
    }
    final void loadDownloaded() {
        Log.d(tag, "loadDownloaded");
        downloadedAdapter = new DownloadedAdapter(this);
        downloadedList.setAdapter(downloadedAdapter);
        // Every group is expanded so finished downloads are visible without tapping; an empty
        // adapter shows a long toast instead.
        int count = downloadedList.getCount();
        for (int i = 0; i < count; i++) {
            downloadedList.expandGroup(i);
        }
        if (downloadedAdapter.getGroupCount() == 0) {
            Toast.makeText(getApplication(), "本地还没有下载任何课程", Toast.LENGTH_LONG)
                .show();
        }
    }
    final void updateStorageInfo() {
        loadDownloading();
        loadDownloaded();

        UserSettingStore settings = new UserSettingStore(getApplication(), this.database);
        String storagePath = settings.getSetting(UserSettingStore.savePath);

        File destDir = null;
        // An unset or empty save path falls back to the external storage directory.
        if ((storagePath == null) || "".equals(storagePath)) {
            destDir = Environment.getExternalStorageDirectory();
        } else {
            destDir = new File(storagePath);
        }
        if (destDir != null) {
            StatFs stat = new StatFs(destDir.getPath());
            
            long blockSize = stat.getBlockSize();
            // blockSize is a long, so these products are computed in long arithmetic. For example,
            // 4096-byte blocks times 1000000 blocks is 4096000000 bytes, shown as 3906 M after two
            // integer divisions by 1024, with locale digit grouping.
            long totalSize = stat.getBlockCount() * blockSize;
            long freeSize = stat.getAvailableBlocks() * blockSize;
            NumberFormat format = NumberFormat.getInstance();
            format.setGroupingUsed(true);
            storageStatView.setText(
                    "存储总空间：" + format.format(totalSize/1024/1024) + "M，" +
                    "剩余空间：" + format.format(freeSize/1024/1024) + "M");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.activity_download_manage);
        resources = getResources();
        initTitle();
        loading = false;
        app = (CEApplication)getApplication();
        appConfig = AppSettings.getInstance(this);
        //set database
        try {
            dbHelper = new CeDatabaseHelper(getApplication(), 
                    appConfig.getDbPath(),
                    appConfig.getDbVersion());
            database = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            Toast.makeText(getApplication(), R.string.error_database_error, Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        settings = new UserSettingStore(this, database);
        // The handler, button and list listeners are separate classes that receive this activity.
        handler = new DownloadHandler(this);
        storageStatView = (TextView)this.findViewById(R.id.storage_stat);
        downloadedList = (ExpandableListView) this.findViewById(R.id.downloaded_list);
        downloadingList = (ListView) this.findViewById(R.id.downloading_list);
        downloadingTitle = (TextView)this.findViewById(R.id.list_title_downloading);
        
        ImageButton backButton = (ImageButton) this.findViewById(R.id.btn_goback);
        backButton.setOnClickListener(new DownloadBackClickListener(this));
        ImageButton refreshButton = (ImageButton) this.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new DownloadRefreshClickListener(this));
        downloadingList.setOnItemClickListener(new DownloadingItemClickListener(this));
        downloadedList.setOnChildClickListener(new DownloadedChildClickListener(this));
       
        updateStorageInfo();
        
        //gesture detect
        gestureDetector = new GestureDetector(this, this);
        // The touch listeners on both lists are set after the GestureDetector exists.
        downloadedList.setOnTouchListener(new DownloadedTouchListener(this));
        downloadingList.setOnTouchListener(new DownloadingTouchListener(this));
    }

    @Override
    protected void onDestroy() {
        // The refresh timer is cancelled first, so no RefreshTask stays scheduled after the
        // database is closed.
        if (refreshTimer != null) refreshTimer.cancel();
        if ((database != null) && (database.isOpen())) {
            database.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * A fling counts as a back swipe when it moves right by more than the configured scaled width
     * and drifts vertically by less than the configured half width; it then returns true to mark
     * the fling handled.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        boolean gotoBack = false;
        if ((e1 != null) && (e2 != null)) {
            if ((e2.getX() - e1.getX()) > appConfig.getScaledWidth() &&
                    (Math.abs(e2.getY() - e1.getY()) < appConfig.getHalfWidth())) {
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
        // Touches that no child view consumed reach the GestureDetector, which calls the listener
        // methods above.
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
