/*
 * Plays the coursewares of one course, passed as JSON in the launching intent, in a full-screen
 * Vitamio VideoView, and tracks study progress in the app's SQLite database. onCreate opens the
 * database, saves the course, picks the courseware to resume from the progress records and calls
 * startPlayback. startPlayback uses a finished local download when every check passes and
 * otherwise streams the courseware's MP4 URL. For a local file, a decrypted header is written into
 * the start of the file before playback and overwritten with zeros in onDestroy. Two popups, a
 * title bar with previous/next buttons and a bottom controller, are built lazily and shown or
 * hidden through toggleControllers.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Timer;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.Course;
import net.brasalia.course.android.Courseware;
import net.brasalia.course.android.CoursewareDownloadRecord;
import net.brasalia.course.android.CoursewareStudy;
import net.brasalia.course.android.UserSettingStore;
import net.brasalia.crypto.DesCipher;

import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

public class ActivityCoursewarePlayVitamio extends Activity {
    /**
     * Header bytes decoded from the download key; startPlayback writes them over the start of the
     * local file, and clearHeader zeroes the same number of bytes.
     */
    byte[] header;
    /**
     * Number of header bytes written; zero means no local header was restored, and it sizes the
     * zero block in clearHeader.
     */
    int headerLength;
	private final String tag = "ActivityCoursewarePlayVitamio";
	VideoView videoView;
	/**
	 * Playback position in milliseconds to resume from, taken from the courseware's progress
	 * record in startPlayback.
	 */
	long resumePosition;
	ProgressDialog loadingDialog;
	Resources resources;
	TextView totalTimeView;
	TextView currentTimeView;
	TextView fileNameView;
	TextView paraNameView;
	AudioManager audioManager;
	SeekBar seekBar;
	ImageButton playPauseButton;
	ImageButton goBackButton;
	Button nextButton;
	Button previousButton;
	Course course;
	String pendingUrl;
	/**
	 * True only when a local download passed every check in startPlayback and its header was
	 * written; it also decides whether onDestroy clears the header and which loading message
	 * onCreate shows.
	 */
	boolean playingLocal;
	String downloadKey;
	/**
	 * Set by the first back press; the press after that finishes the activity.
	 */
	boolean backPressedOnce;
	/**
	 * Tracks whether toggleControllers last showed the controller popup, so the next toggle hides
	 * it instead.
	 */
	boolean controllerShown;
	CoursewareDownloadRecord downloadDao;
	CeDatabaseHelper dbHelper;
	SQLiteDatabase database;
	CoursewareStudy progressRecord;
	Handler handler;
	Courseware currentCourseware;
	/**
	 * Index into course.getCoursewares() of the courseware being played; startPlayback reads the
	 * courseware at this index.
	 */
	int currentIndex;
	/**
	 * Reset to zero when a courseware starts and on the first back press.
	 */
	int timeoutCount;
	Timer timer;
	/**
	 * Wall-clock time in milliseconds of the latest toggleControllers call.
	 */
	long lastShowTime;
	DisplayMetrics displayMetrics;
	UserSettingStore settings;
	boolean ringerSilent;
	MediaPlayer mediaPlayer;
	private PopupWindow controllerPopup;
	private PopupWindow titlePopup;
	View controllerView;
	View titleView;

	/**
	 * Formats milliseconds as minutes with one apostrophe and seconds with two, padding seconds to
	 * two digits; minutes are not wrapped into hours, so 125000 gives 2'05'' and 3725000 gives
	 * 62'05''.
	 */
	final String formatTime(int milliSeconds) {
		int minutes = milliSeconds / 1000 / 60;
		int seconds = (milliSeconds % 60000) / 1000;
		
		StringBuffer timeText = new StringBuffer();
		timeText.append(minutes);
		timeText.append("'");//分钟使用单引号
		if (seconds < 10) {
			timeText.append("0");
		}
		timeText.append(seconds);
		timeText.append("''");//秒使用两个单引号
		
		return timeText.toString();
	}
	/**
	 * Prepares the courseware at currentIndex: it resets per-courseware state, makes sure the
	 * courseware row exists, reloads the saved position into resumePosition, then gives the
	 * VideoView either the local file or the remote URL.
	 */
	final void startPlayback() {
		// Clearing these first keeps one courseware's local-file state from carrying over when
		// startPlayback runs again for another courseware.
		resumePosition = 0;
		timeoutCount = 0;
		playingLocal = false;
		downloadKey = null;
		headerLength = 0;
		
		//取得随后需要播放的课件
		currentCourseware = course.getCourseware(currentIndex);

		if (!currentCourseware.existsByOiidAndCoursewareId(currentCourseware.getOiid(), currentCourseware.getCoursewareId())) {
			currentCourseware.insert();
		}
		// If no progress row is found, resumePosition stays at the zero set above.
		if (progressRecord.load(course.getOiid(), currentCourseware.getCoursewareId())) {
			resumePosition = progressRecord.getLastPosition();
		}

		Log.d(tag,"playing cwid=" + currentCourseware.getCoursewareId());
		downloadDao = new CoursewareDownloadRecord(this, this.database);
		// Local playback needs a download record with finished status, a non-null path to an
		// existing file, a non-empty key and a decoded header of at least one byte; failing any
		// check leaves playingLocal false, and the code falls through to streaming.
		if (downloadDao.loadByCoursewareId(currentCourseware.getCoursewareId())) {
			Log.d(tag, "get download ok");
			if (downloadDao.getDownloadStatus() == CoursewareDownloadRecord.STATUS_FINISHED) {
				Log.d(tag, "get downloaded ok");
				if (downloadDao.getFilePath() != null) {
					Log.d(tag, "get filepath ok");
					File localFile = new File(downloadDao.getFilePath());
					if (localFile.exists()) {
						Log.d(tag, "filepath != null");
						downloadKey = downloadDao.getDownloadKey();
						if ((downloadKey != null) && !("".equals(downloadKey))) {
							Log.d(tag, "downloadkey != null");
							// The key is decrypted with DesCipher, and the result is
							// Base64-decoded into the raw header bytes.
							header = Base64.decode(DesCipher.decrypt(downloadKey), Base64.DEFAULT);
							headerLength = header.length;
							Log.d(tag, "headerlen = " + headerLength);
							if (headerLength > 0) {
								playingLocal = true;
							}
						}
					}
				}
			}
		}
		Log.d(tag,"playlocal=:" + playingLocal);

		//打开本地数据或者播放远程课件
		if (playingLocal) {
			// The file is opened read-write with the pointer at offset 0, so the header overwrites
			// the first headerLength bytes before the player opens the file. Any exception here
			// switches to the remote URL below.
			try (RandomAccessFile rFile = new RandomAccessFile(downloadDao.getFilePath(), "rw")) {
				rFile.write(header, 0, headerLength);
				rFile.close();
				videoView.setVideoPath(downloadDao.getFilePath());
				playingLocal = true;
			} catch (Exception e) {
				//读取本地数据发生错误，改为播放远程课件
				playingLocal = false;
				Log.e(tag,e.toString());				
			}
		}
		
		//读取本地数据失败，下面播放远程数据
		if (!playingLocal) {
			try {
				Uri locationUri = Uri.parse(currentCourseware.getMp4Url());
				videoView.setVideoURI(locationUri);
			} catch (Exception ex) {
				// An unparseable or rejected URL ends the activity instead of leaving an empty
				// player.
				Toast.makeText(getApplication(), R.string.error_media_url_invalid, Toast.LENGTH_SHORT).show();
				exitActivity();
			}						
		}
	}

	/**
	 * Writes headerLength zero bytes at offset 0 of the current download's file, undoing the
	 * header written in startPlayback. It uses downloadDao from the latest startPlayback, so it
	 * belongs only after local playback was set up. Errors are only logged.
	 */
	final void clearHeader() {
		byte[] zero = new byte[headerLength];
		try (RandomAccessFile rFile = new RandomAccessFile(downloadDao.getFilePath(), "rw")) {
			rFile.write(zero, 0, headerLength);
			rFile.close();
		} catch (Exception e) {
			Log.e(tag,"重写头数据失败", e);
		}
	}
	/**
	 * Builds each popup only on the first call, so later toggles reuse the same views and
	 * listeners. Heights are given in dp and scaled by screen density: at density 2.0 the title
	 * bar is 100 px and the controller 148 px tall.
	 */
	private void initControllers() {
	    if (titlePopup == null) {
    		LayoutInflater inflater = LayoutInflater.from(this);
    		titleView = inflater.inflate(R.layout.mediaplayertitle, null);
    		titlePopup = new PopupWindow(titleView);
    		titlePopup.setWidth(LayoutParams.FILL_PARENT);
    		titlePopup.setHeight((int)(50 * displayMetrics.density));
			nextButton = (Button) titleView.findViewById(R.id.mediaplayer_next);
			previousButton = (Button) titleView.findViewById(R.id.mediaplayer_previous);
			paraNameView = (TextView) titleView.findViewById(R.id.mediaplayertitle_para_name);
    		// The click and seek listeners are separate classes that receive this activity so they
    		// can act on its fields.
    		nextButton.setOnClickListener(new VitamioNextClickListener(this));
    		previousButton.setOnClickListener(new PreviousClickListener(this));
	    }
	    if (controllerPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            controllerView = inflater.inflate(R.layout.mediacontroller, null);
            controllerPopup = new PopupWindow(controllerView);
            controllerPopup.setWidth(LayoutParams.FILL_PARENT);
            controllerPopup.setHeight((int)(74 * displayMetrics.density));
    		playPauseButton = (ImageButton)controllerView.findViewById(R.id.mediacontroller_play_pause);
    		playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
            goBackButton = (ImageButton)controllerView.findViewById(R.id.mediacontroller_goback);
            goBackButton.setOnClickListener(new GoBackClickListener(this));
    		currentTimeView = (TextView)controllerView.findViewById(R.id.mediacontroller_time_current);
    		totalTimeView = (TextView)controllerView.findViewById(R.id.mediacontroller_time_total);
    		seekBar = (SeekBar)controllerView.findViewById(R.id.mediacontroller_seekbar);
    		fileNameView = (TextView)controllerView.findViewById(R.id.mediacontroller_file_name);
    		seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
	    }
	}
	/**
	 * Clears controllerShown before dismissing, so the next toggle shows the popups again; the
	 * title popup is dismissed only once the controller popup is no longer showing.
	 */
	final void hideControllers() {
		controllerShown = false;
		if ((controllerPopup != null) && (controllerPopup.isShowing())) {
			controllerPopup.dismiss();
		}
        if ((titlePopup != null) && (titlePopup.isShowing()) && (!controllerPopup.isShowing())) {
            titlePopup.dismiss();
        }
	}
	/**
	 * Shows both popups when they are hidden and hides them when they are shown; lastShowTime is
	 * refreshed on every call. initControllers runs first so that the popups and views used below
	 * exist.
	 */
	final void toggleControllers() {
		lastShowTime = System.currentTimeMillis();

	    initControllers();
	    if (!controllerShown) {
			controllerShown = true;
			
			//设置控制面板
			
			//显示controller view
			controllerPopup.setFocusable(false);
			controllerPopup.setOutsideTouchable(false);
			controllerPopup.setBackgroundDrawable(resources.getDrawable(R.drawable.mediacontroller_bg));
            titlePopup.setFocusable(false);
            titlePopup.setOutsideTouchable(false);
            titlePopup.setBackgroundDrawable(resources.getDrawable(R.drawable.mediacontroller_bg));
			// Time labels and the seek bar are filled from the player when the popup appears; seek
			// bar progress is in milliseconds, the same unit as the position.
			totalTimeView.setText(formatTime((int) videoView.getDuration()));
			currentTimeView.setText(formatTime((int) videoView.getCurrentPosition()));
			seekBar.setProgress((int) videoView.getCurrentPosition());
			controllerPopup.setAnimationStyle(android.R.style.Animation);
			// Places the controller at the bottom edge: y is screen height minus popup height, for
			// example 1280 - 148 = 1132 px.
			controllerPopup.showAtLocation((View) findViewById(R.id.course_study_videoview), Gravity.NO_GRAVITY, 0, displayMetrics.heightPixels - controllerPopup.getHeight());
			// The title bar holds the previous/next buttons, so it is shown only when the course
			// has more than one courseware.
			if (course.getCoursewares().size() > 1) {
    			titlePopup.setAnimationStyle(android.R.style.Animation);
    			titlePopup.showAtLocation((View) findViewById(R.id.course_study_videoview), Gravity.NO_GRAVITY, 0, 0);
			}
		} else {
			hideControllers();
		}
	}

	/**
	 * Shows the pause icon while playing and the play icon otherwise; it does nothing before the
	 * controller has been built.
	 */
	final void updatePlayPauseIcon() {
		if (playPauseButton != null) {
			if (videoView.isPlaying()) {
				playPauseButton.setImageResource(R.drawable.mediacontroller_pause_button);
			} else {
				playPauseButton.setImageResource(R.drawable.mediacontroller_play_button);
			}
		}
	}
	
	final void exitActivity() {
		finish();
	}

	/**
	 * Leaving takes two presses: the first only sets backPressedOnce, resets timeoutCount and
	 * shows a hint toast.
	 */
	@Override
	public void onBackPressed() {
		if (backPressedOnce) {
			exitActivity();
		} else {
			backPressedOnce = true;
			timeoutCount = 0;
			Toast.makeText(getApplication(), 
					resources.getString(R.string.tips_mediaplayer_touch_more_to_goback), 
					Toast.LENGTH_SHORT).show();			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// When the Vitamio libraries are not ready, onCreate returns before any other setup.
		if (!LibsChecker.checkVitamioLibs(this)) {
			return;
		}
		setContentView(R.layout.activity_courseware_play_vitamio);
		resources = getResources();
		backPressedOnce = false;
		controllerShown = false;
		
		WindowManager wm = this.getWindowManager();
        displayMetrics = new DisplayMetrics();
        // Screen metrics are needed for the popup heights and the controller's vertical position.
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		AppSettings configuration = AppSettings.getInstance(this);
		try {
			// A database failure ends the activity, since course, progress and download data all
			// live there.
			dbHelper = new CeDatabaseHelper(getApplication(), configuration.getDbPath(), configuration.getDbVersion());
			database = dbHelper.getReadableDatabase();
		} catch (Exception e) {
			Toast.makeText(getApplication(), R.string.error_database_error, Toast.LENGTH_SHORT).show();
			exitActivity();
			return;
		}
		settings = new UserSettingStore(this, database);
		ringerSilent = false;

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		videoView = (VideoView) findViewById(R.id.course_study_videoview);
		// The surface is switched to 32-bit RGBX_8888 only when the stored setting is exactly
		// "true".
		if ("true".equals(settings.getSetting(UserSettingStore.playTrueColor))) {
			videoView.getHolder().setFormat(PixelFormat.RGBX_8888);
		}
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The course arrives as a JSON string in the "course" extra. An unparseable string, a
		// failed parse or a course with no coursewares each end the activity.
		String courseData = extras.getString("course");
		
		Log.d(tag, courseData);
		try {
			JSONObject data = new JSONObject(courseData);
			course = new Course(database);
			if (!course.parseFromJson(data)) {
				Log.d(tag, "course parseJSON error");
				Toast.makeText(this, R.string.error_invalid_parameter, Toast.LENGTH_SHORT).show();
				exitActivity();
				return;
			} else {
				if (course.getCoursewares().size() == 0) {
					Log.d(tag, "coursewares size == 0");
					Toast.makeText(this, R.string.error_invalid_parameter, Toast.LENGTH_SHORT).show();
					exitActivity();
					return;
				}
			}
		} catch (Exception e) {
			Log.d(tag, "JSON process error", e);
			Toast.makeText(this, R.string.error_invalid_parameter, Toast.LENGTH_SHORT).show();
			exitActivity();
			return;
		}
		//save the course
		if (!course.existsByOiid(course.getOiid())) {
			course.insert();
		} else {
			course.update();
		}

		//read course play history position
		progressRecord = new CoursewareStudy(database);
		currentIndex = 0;
		int courseWareId = 0;
		// loadLast supplies the courseware id and position of the course's last progress record; a
		// zero id means none was found, and the first courseware is used.
		if (progressRecord.loadLast(course.getOiid())) {
			courseWareId = progressRecord.getCoursewareId();
			resumePosition = progressRecord.getLastPosition();
		}
		//如果没有找到对应的数据，播放第一章
		if (courseWareId == 0) {
			currentCourseware = course.getCourseware(currentIndex);
		}
        // One pass both finds the index of the remembered courseware and adds a zeroed progress
        // row, with quality 1, for each courseware that has none.
        for (int i = 0; i < course.getCoursewares().size(); i++) {			
        	//如果找到上次播放数据，按照上次记录的内容进行绘制
			if ((courseWareId > 0) && (courseWareId ==
					course.getCourseware(i).getCoursewareId())) {
				currentCourseware = course.getCourseware(i);
				currentIndex = i;
			}
			//继续分析，记录没有学习记录的课程课件学习进展
			Courseware courseware = course.getCourseware(i);
			if (!progressRecord.load(course.getOiid(), courseware.getCoursewareId())) {
				progressRecord.setOiId(course.getOiid());
				progressRecord.setCoursewareId(course.getCourseware(i).getCoursewareId());
				progressRecord.setLastPosition(0);
				progressRecord.setLastDate(0);
				progressRecord.setDuration(0);
				progressRecord.setLastQuality(1);
				progressRecord.setStudySeconds(0);
				progressRecord.add();
			}
       	}
        // Covers a remembered id that matches no courseware in this course.
        if (currentCourseware == null) {
        	currentIndex = 0;
        	currentCourseware = course.getCourseware(0);
        }
		// The loop left progressRecord holding some other row, so the current courseware's row is
		// reloaded before its duration and position are checked.
		progressRecord.load(course.getOiid(), currentCourseware.getCoursewareId());
		//处理课程课件上次播放进展
	    if ((currentIndex == course.getCoursewares().size() - 1) && 
	            (course.getCoursewares().size() > 1)) {
	        //如果最后一节播放已经播放完毕（最后最多剩余30秒），则返回从第一章
	        if ((progressRecord.getDuration() - progressRecord.getLastPosition()) < 30000
	                && (progressRecord.getDuration() > 0)) {
	            currentIndex = 0;
                currentCourseware = course.getCourseware(currentIndex);
                progressRecord.load(course.getOiid(), currentCourseware.getCoursewareId());
	        }
	    }
		// startPlayback must run before the dialog choice, because it sets playingLocal.
		startPlayback();
		handler = new VitamioPlayHandler(this);
		initControllers();
		// The cancelable, indeterminate loading dialog says whether network or local media is
		// being opened; a dialog that is already showing is kept.
		if (!playingLocal) {
			if ((loadingDialog != null) && (loadingDialog.isShowing())) {
				//ignore
			} else {
				loadingDialog = ProgressDialog.show(this, null, 
						resources.getString(R.string.progressdialog_processing_networkmedia_tips),
						true, true);
			}
		} else {
			if ((loadingDialog != null) && (loadingDialog.isShowing())) {
				//ignore
			} else {
				loadingDialog = ProgressDialog.show(this, null, 
						resources.getString(R.string.progressdialog_processing_localmedia_tips),
						true, true);
			}			
		}
		// Listeners are attached after the source is set; each is a separate class holding this
		// activity.
		videoView.setOnPreparedListener(new PlaybackPreparedListener(this));
		videoView.setOnCompletionListener(new VitamioCompletionListener(this));
		videoView.setOnTouchListener(new VideoTouchListener(this));
        videoView.setOnErrorListener(new PlaybackErrorListener(this));
	}
	@Override
	protected void onDestroy() {
		// The timer is cancelled, and the dialog and popups tied to this activity's window are
		// dismissed, before teardown continues.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		if ((loadingDialog != null) && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
        if ((controllerPopup != null) && (controllerPopup.isShowing())) {
            controllerPopup.dismiss();
        }
        if ((titlePopup != null) && titlePopup.isShowing()) {
            titlePopup.dismiss();
        }
		// Zeroes the local file's header again before the database is closed.
		if (playingLocal) {
			clearHeader();
		}
		if ((database != null) && (database.isOpen())) {
			database.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
        // The screen may sleep again while paused, and the player is paused so that the icon shows
        // the play state.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		updatePlayPauseIcon();
        MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
        // Keeps the screen on only while the activity is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MobclickAgent.onResume(this);
	}
}
