/*
 * Plays a course's coursewares full screen in a VideoView and resumes where study last stopped.
 * onCreate opens the database, parses the course from the "course" JSON intent extra, saves it,
 * makes sure each courseware has a study record, picks the one to resume and calls playCourseware,
 * which chooses between a finished download and the MP4 URL. For a local file, decoded key bytes
 * are written over the file's start before playback, and onDestroy writes zeros back over them, so
 * playLocal, headerLength and downloadRecord must still describe that file when the activity is
 * destroyed. The popup title and controller bars are built once and toggled by touch, and the
 * listener and handler objects get this activity so they can use its package-visible fields.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Timer;

import net.brasalia.ce.android.mobile2.R;
import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.Course;
import net.brasalia.course.android.Courseware;
import net.brasalia.course.android.CoursewareDownloadRecord;
import net.brasalia.course.android.CoursewareStudy;
import net.brasalia.crypto.DesCipher;

import org.json.JSONObject;

public class ActivityCoursewarePlay extends Activity {

	private final String logTag = "ActivityCoursewarePlay";

	/**
	 * Splits milliseconds into whole minutes and leftover seconds, padding seconds to two digits:
	 * 125000 gives 2 and 5, so "2'05''". Minutes are not wrapped at an hour, so 3725000 gives
	 * "62'05''".
	 */
	final String formatTime(int milliseconds) {
		int minutes = milliseconds / (60 * 1000);
		int seconds = (milliseconds % (60 * 1000)) / 1000;
		StringBuffer sb = new StringBuffer();
		sb.append(minutes);
		sb.append("'");
		if (seconds < 10) {
			sb.append("0");
		}
		sb.append(seconds);
		sb.append("''");
		return sb.toString();
	}

	Course course;
	int currentIndex;
	CoursewareStudy playRecord;
	Courseware currentCourseware;
	VideoView videoView;
	/**
	 * Resume position in milliseconds from the study record. playCourseware resets it to 0 and
	 * sets it again only when a record loads.
	 */
	long savedPosition;
	boolean playLocal;
	/**
	 * Reset to 0 when a courseware starts playing and when the first back press arms the exit.
	 */
	int timeoutCount;
	/**
	 * Set by the first back press. While it is true, the next back press finishes the activity.
	 */
	boolean exitPending;
	/**
	 * Bytes written at the start of the downloaded file. headerLength is also how many zeros
	 * clearHeader writes back.
	 */
	byte[] headerBytes;
	int headerLength;
	String downloadKey;
	String videoName;
	String pendingUrl;
	CoursewareDownloadRecord downloadRecord;
	Handler handler;
	Timer timer;

	/**
	 * Uses currentIndex to pick the courseware, so callers set the index first. onCreate sets
	 * course, playRecord, database and videoView before the first call.
	 */
	final void playCourseware() {
		savedPosition = 0;
		timeoutCount = 0;
		downloadKey = null;
		headerLength = 0;

		currentCourseware = course.getCourseware(currentIndex);

		// Stores the courseware row if it is not there yet, so later lookups by courseware id find
		// it.
		if (!currentCourseware.existsByOiidAndCoursewareId(
				currentCourseware.getOiid(),
				currentCourseware.getCoursewareId())) {
			currentCourseware.insert();
		}

		// If no record loads, savedPosition stays at the 0 set above.
		if (playRecord.load(course.getOiid(),
				currentCourseware.getCoursewareId())) {
			savedPosition = playRecord.getLastPosition();
		}
		Log.d(logTag, "playing cwid=" + currentCourseware.getCoursewareId());

		// Kept in a field so that clearHeader later writes to the same file path.
		downloadRecord = new CoursewareDownloadRecord(ActivityCoursewarePlay.this, database);

		playLocal = false;

		// Local playback needs every check to pass: a record exists, its status is finished, the
		// path is non-null, the file exists, the key is non-empty and the decoded bytes are
		// non-empty. If any check fails, playLocal stays false and the URL is streamed instead.
		if (downloadRecord.loadByCoursewareId(currentCourseware.getCoursewareId())) {
			Log.d(logTag, "get download ok");
			if (downloadRecord.getDownloadStatus() == CoursewareDownloadRecord.STATUS_FINISHED) {
				Log.d(logTag, "get downloaded ok");
				if (downloadRecord.getFilePath() != null) {
					Log.d(logTag, "get filepath ok");
					File downloadedFile = new File(downloadRecord.getFilePath());
					if (downloadedFile.exists()) {
						Log.d(logTag, "filepath != null");
						downloadKey = downloadRecord.getDownloadKey();
						if (downloadKey != null && !"".equals(downloadKey)) {
							Log.d(logTag, "downloadkey != null");
							// The key is DES-decrypted first and then Base64-decoded. This line is
							// outside any try, so an exception here leaves playCourseware.
							headerBytes = Base64.decode(DesCipher.decrypt(downloadKey), Base64.DEFAULT);
							headerLength = headerBytes.length;
							Log.d(logTag, "headerlen = " + headerLength);
							if (headerLength > 0) {
								playLocal = true;
							}
						}
					}
				}
			}
		}
		Log.d(logTag, "playlocal=:" + playLocal);
		if (playLocal) {
			// restore the file header before handing the local file to the player
			try (RandomAccessFile rndFile = new RandomAccessFile(downloadRecord.getFilePath(), "rw")) {
				rndFile.write(headerBytes, 0, headerLength);
				rndFile.close();
				videoView.setVideoPath(downloadRecord.getFilePath());
				playLocal = true;
			} catch (Exception e) {
				// If writing or setting the path fails, control falls through to the streaming
				// branch below.
				playLocal = false;
				Log.e(logTag, e.toString());
			}
		}

		// If the URL cannot be parsed or set, a toast is shown and the activity finishes.
		if (!playLocal) {
			try {
				Uri uri = Uri.parse(currentCourseware.getMp4Url());
				videoView.setVideoURI(uri);
			} catch (Exception e) {
				Toast.makeText(ActivityCoursewarePlay.this.getApplication(),
						R.string.error_media_url_invalid, Toast.LENGTH_SHORT)
						.show();
				exitActivity();
			}
		}

	}

	// overwrites the restored file header with zeros again
	final void clearHeader() {
		// A new byte array is all zeros, and it is sized to match the bytes written in
		// playCourseware.
		byte[] bytes = new byte[headerLength];

		try (RandomAccessFile rndFile = new RandomAccessFile(
					downloadRecord.getFilePath(), "rw")) {
			rndFile.write(bytes, 0, headerLength);
			rndFile.close();
		} catch (Exception e) {
			Log.e(logTag, "重写头数据失败", e);
		}
	}

	DisplayMetrics mDisplayMetrics;
	private PopupWindow mController;

	Button nextButton;
	Button previousButton;
	private PopupWindow topTitle;

	MediaPlayer mediaPlayer;

	Resources resources;
	AudioManager audioManager;
	View controllerView;
	SeekBar seekBar;
	TextView timeCurrentView;
	TextView timeTotalView;
	TextView fileNameView;
	ImageButton playPauseButton;
	ImageButton goBackButton;
	View titleView;
	TextView titleNameView;
	boolean controllerShowing;
	long lastShowTime;

	ProgressDialog progressDialog;

	/**
	 * Each popup is built only while its field is null, so later calls reuse the same views and
	 * listeners. Heights are scaled by density: 50 for the title and 74 for the controller, so a
	 * density of 2.0 gives 100 and 148 pixels.
	 */
	private void initControllers() {
		if (topTitle == null){
			titleView = LayoutInflater.from(ActivityCoursewarePlay.this).inflate(
					R.layout.mediaplayertitle, null);
			topTitle = new PopupWindow(titleView);
			topTitle.setWidth(LayoutParams.FILL_PARENT);
			topTitle
					.setHeight((int) (50 * mDisplayMetrics.density));
			nextButton = (Button) titleView.findViewById(R.id.mediaplayer_next);
			previousButton = (Button)titleView.findViewById(R.id.mediaplayer_previous);
			titleNameView = (TextView)titleView.findViewById(R.id.mediaplayertitle_para_name);
			nextButton.setOnClickListener(new NextClickListener(this));
			previousButton.setOnClickListener(new PrevClickListener(this));
		}
		if (mController == null) {
			controllerView = LayoutInflater.from(ActivityCoursewarePlay.this).inflate(
					R.layout.mediacontroller, null);
			mController = new PopupWindow(controllerView);
			mController.setWidth(LayoutParams.FILL_PARENT);
			mController
					.setHeight((int) (74 * mDisplayMetrics.density));

			playPauseButton = (ImageButton) controllerView.findViewById(R.id.mediacontroller_play_pause);
			playPauseButton.setOnClickListener(new PlayPauseListener(this));
			goBackButton = (ImageButton) controllerView.findViewById(R.id.mediacontroller_goback);
			goBackButton.setOnClickListener(new BackClickListener(this));
			timeCurrentView = (TextView) controllerView.findViewById(R.id.mediacontroller_time_current);
			timeTotalView = (TextView) controllerView.findViewById(R.id.mediacontroller_time_total);
			seekBar = (SeekBar) controllerView.findViewById(R.id.mediacontroller_seekbar);
			fileNameView = (TextView) controllerView.findViewById(R.id.mediacontroller_file_name);
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		}
	}

	/**
	 * The title is dismissed only once the controller is no longer showing. Both popups are
	 * created together in initControllers.
	 */
	final void hideControllers() {
		controllerShowing = false;
		if (mController != null && mController.isShowing()) {
			mController.dismiss();
		}
		if (topTitle != null && topTitle.isShowing()
				&& !mController.isShowing()) {
			topTitle.dismiss();
		}
	}

	/**
	 * Builds the popups if needed, then shows or hides them based on controllerShowing. Each call
	 * stamps lastShowTime.
	 */
	final void toggleControllers() {
		lastShowTime = System.currentTimeMillis();

		initControllers();
		if (!controllerShowing) {
			controllerShowing = true;
			mController.setFocusable(false);
			mController.setOutsideTouchable(false);
			mController.setBackgroundDrawable(resources
					.getDrawable(R.drawable.mediacontroller_bg));
			topTitle.setFocusable(false);
			topTitle.setOutsideTouchable(false);
			topTitle.setBackgroundDrawable(resources
					.getDrawable(R.drawable.mediacontroller_bg));

			timeTotalView.setText(
					formatTime(videoView.getDuration()));
			timeCurrentView.setText(
					formatTime(videoView.getCurrentPosition()));
			// The progress is set to the raw millisecond position, the same unit shown in the time
			// labels.
			seekBar.setProgress (videoView.getCurrentPosition());

			mController.setAnimationStyle(android.R.style.Animation);
			// The y offset puts the bar flush with the bottom edge: a 1920-pixel screen with a
			// 148-pixel bar gives y = 1772.
			mController.showAtLocation(
					(View) findViewById(R.id.course_study_videoview), Gravity.NO_GRAVITY, 0,
					mDisplayMetrics.heightPixels - mController.getHeight());
			// The title bar holds the next and previous buttons, so it is shown only when the
			// course has more than one courseware.
			if (course.getCoursewares().size() > 1) {
				topTitle.setAnimationStyle(android.R.style.Animation);
				topTitle.showAtLocation(
						(View) findViewById(R.id.course_study_videoview),
						Gravity.NO_GRAVITY, 0, 0);
			}
		} else {
			hideControllers();
		}
	}

	/**
	 * Does nothing until initControllers has created the button.
	 */
	final void updatePlayButton() {
		if (playPauseButton != null) {
			if (videoView.isPlaying()) {
				playPauseButton
						.setImageResource(R.drawable.mediacontroller_pause_button);
			} else {
				playPauseButton
						.setImageResource(R.drawable.mediacontroller_play_button);
			}
		}
	}

	final void exitActivity() {
		finish();
	}

	/**
	 * Needs two back presses to leave. The first only arms exitPending and shows a hint.
	 */
	@Override
	public void onBackPressed() {
		if (exitPending) {
			exitActivity();
		} else {
			exitPending = true;
			timeoutCount = 0;
			Toast.makeText(ActivityCoursewarePlay.this.getApplication(),
					resources.getString(R.string.tips_mediaplayer_touch_more_to_goback),
					Toast.LENGTH_SHORT).show();
		}
	}

	CeDatabaseHelper dbHelper;
	SQLiteDatabase database;
	boolean ringerSilent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
		setContentView(R.layout.activity_courseware_play);
		resources = this.getResources();
		exitPending = false;
		controllerShowing = false;

		WindowManager manager = getWindowManager();
		mDisplayMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		AppSettings appSettings = AppSettings.getInstance(this);

		// If the database fails to open, the activity finishes and returns, so no later step runs
		// with a null database.
		try {
			dbHelper = new CeDatabaseHelper(getApplication(),
					appSettings.getDbPath(), appSettings.getDbVersion());
			database = dbHelper.getReadableDatabase();

		} catch (Exception e) {
			Toast.makeText(ActivityCoursewarePlay.this.getApplication(),
					R.string.error_database_error, Toast.LENGTH_SHORT).show();
			exitActivity();
			return;
		}

		ringerSilent = false;

		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		videoView = (VideoView) findViewById(R.id.course_study_videoview);

		Bundle extras = getIntent().getExtras();
		String parameters = extras.getString("course");
		Log.d(logTag, parameters);
		try {
			JSONObject jsonObject = new JSONObject(parameters);
			course = new Course(database);
			if (!course.parseFromJson(jsonObject)) {
				Log.d(logTag, "course parseJSON error");
				Toast.makeText(this,
						R.string.error_invalid_parameter,
						Toast.LENGTH_SHORT).show();
				exitActivity();
				return;
			}

			if (course.getCoursewares().size() == 0) {
				Log.d(logTag, "coursewares size == 0");
				Toast.makeText(this,
						R.string.error_invalid_parameter,
						Toast.LENGTH_SHORT).show();
				exitActivity();
				return;
			}

		} catch (Exception e) {
			Log.d(logTag, "JSON process error", e);
			Toast.makeText(this,
					R.string.error_invalid_parameter,
					Toast.LENGTH_SHORT).show();
			exitActivity();
			return;
		}

		// Inserts the course if its oiid is new, and otherwise updates the stored row with the
		// parsed values.
		if (!course.existsByOiid(course.getOiid())) {
			course.insert();
		} else {
			course.update();
		}

		playRecord = new CoursewareStudy(database);

		int lastPlayCwid = 0;

		currentIndex = 0;

		// Loads the most recent record for this course. If none exists, lastPlayCwid stays 0 and
		// playback starts at the first courseware.
		if (playRecord.loadLast(course.getOiid())) {
			lastPlayCwid = playRecord.getCoursewareId();
			savedPosition = playRecord.getLastPosition();
		}

		if (lastPlayCwid == 0) {
			currentCourseware = course.getCourseware(currentIndex);
		}

		// pick the last played courseware and make sure every courseware has a study record
		for (int index = 0; index < course.getCoursewares().size(); index++) {
			// playRecord is a single object reused for every load and add, so after this loop its
			// fields belong to the last courseware handled. That is why it is reloaded for
			// currentCourseware below.
			if (lastPlayCwid > 0
					&& lastPlayCwid == course.getCourseware(index)
							.getCoursewareId()) {
				currentCourseware = course.getCourseware(index);
				currentIndex = index;
			}

			Courseware cw = course.getCourseware(index);
			// A missing record is created with zero date, position, duration and study seconds,
			// and quality 1.
			if (!playRecord.load(course.getOiid(), cw.getCoursewareId())) {
				playRecord.setOiId(course.getOiid());
				playRecord.setCoursewareId(course.getCourseware(index)
						.getCoursewareId());
				playRecord.setLastDate(0L);
				playRecord.setLastPosition(0L);
				playRecord.setDuration(0L);
				playRecord.setLastQuality(1);
				playRecord.setStudySeconds(0);
				playRecord.add();
			}
		}
		// Covers a saved courseware id that no longer matches any courseware in the course.
		if (currentCourseware == null) {
			currentIndex = 0;
			currentCourseware = course.getCourseware(currentIndex);
		}
		playRecord.load(course.getOiid(),
				currentCourseware.getCoursewareId());

		// the last courseware is (almost) finished: start again from the first one
		if (currentIndex == course.getCoursewares().size() - 1
				&& course.getCoursewares().size() > 1
				&& playRecord.getDuration() - playRecord.getLastPosition() < 30000
				&& playRecord.getDuration() > 0) {
			// Example: a duration of 600000 and a last position of 580000 leave 20000 ms, which is
			// under 30000, so playback restarts at index 0. A duration of 0 never triggers this.
			currentIndex = 0;
			currentCourseware = course.getCourseware(currentIndex);
			playRecord.load(course.getOiid(),
					currentCourseware.getCoursewareId());
		}

		// playCourseware loads savedPosition again from the chosen courseware's record, so the
		// value read by loadLast above is replaced.
		playCourseware();

		handler = new PlayHandler(this);
		initControllers();
		// The dialog text depends on whether playCourseware chose the local file. The final true
		// lets the user cancel the dialog.
		if (!playLocal) {
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog
						.show(ActivityCoursewarePlay.this,
								null,
								resources.getString(R.string.progressdialog_processing_networkmedia_tips),
								true, true);
			}
		} else {
			if (progressDialog == null || (!progressDialog.isShowing())) {
				progressDialog = ProgressDialog
						.show(ActivityCoursewarePlay.this,
								null,
								resources.getString(R.string.progressdialog_processing_localmedia_tips),
								true, true);
			}
		}

		videoView.setOnPreparedListener(new PreparedListener(this));

		videoView.setOnCompletionListener(new CompletionListener(this));

		videoView.setOnTouchListener(new PlayTouchListener(this));

		videoView.setOnErrorListener(new ErrorListener(this));

	}

	/**
	 * Zeros are written back only when playLocal is true, which means the header was actually
	 * written to the file. This happens before the database is closed.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (mController != null && mController.isShowing()) {
			mController.dismiss();
		}
		if (topTitle != null && topTitle.isShowing()) {
			topTitle.dismiss();
		}
		if (playLocal) {
			clearHeader();
		}

		if (database != null && database.isOpen()) {
			database.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	/**
	 * Clears keep-screen-on and pauses playback, then updates the button icon to match.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		updatePlayButton();
		MobclickAgent.onPause(this);
	}


	/**
	 * Keeps the screen on only while the activity is in the foreground. onPause removes the flag
	 * again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		MobclickAgent.onResume(this);
	}

}
