/*
 * Main menu after login. It sizes the header to the screen, marks which menu entries work in the
 * current login mode, and sends the user back to the splash screen when no login mode is set. The
 * update details passed in the intent can trigger a dialog offering a newer version, unless the
 * user declined that same version before. Menu clicks are handled by listener objects that each
 * receive this activity. onResume shows an upload marker when the user has recorded study time.
 */
package net.brasalia.ce.android.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.CoursewareStudy;
import net.brasalia.ce.android.mobile2.R;

public class ActivityMain extends Activity {

	AppSettings appConfig;
	Resources resources;
	CEApplication application;
	File apkFile;
	SharedPreferences preferences;
	String lastVersion;
	String lastUpdate;
	String lastUrl;
	int lastLength;
	Handler handler;
	SQLiteDatabase database;
	CeDatabaseHelper dbHelper;

	private void updateTitle() {
		TextView title = (TextView) findViewById(R.id.title_text);
		if (title != null) {
			title.setText(appConfig.getTitle());
		}
	}

	/**
	 * Compares dotted versions part by part: a longer digit run is the larger number, runs of one
	 * length compare digit by digit, and with all shared parts equal the longer version is newer.
	 */
	private static int compareVersions(String a, String b) {
		// Example: "1.10" against "1.9" gives parts "10" and "9"; the lengths differ (2 and 1), so
		// it returns 1.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length && i < y.length; i++) {
			if (!x[i].equals(y[i])) {
				// The sign alone carries the result; the size is a length difference or a
				// compareTo value, not a distance between versions.
				return x[i].length() != y[i].length() ? x[i].length() - y[i].length() : x[i].compareTo(y[i]);
			}
		}
		// Example: "1.2" against "1.2.1" returns 2 - 3 = -1, so the longer one is newer.
		return x.length - y.length;
	}

	final void restartApp() {
		// Kills this package's background processes, then exits the VM, so the app restarts only
		// when it is launched again.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(getPackageName());
		System.exit(0);
	}

	@SuppressLint("NewApi")
	public void showLocalUnavailableDialog() {
		// The custom dialog style is used only from Honeycomb on; older releases get the plain
		// builder.
		AlertDialog.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? new AlertDialog.Builder(
				ActivityMain.this, R.style.AlertDialogCustom)
				: new AlertDialog.Builder(ActivityMain.this);
		AlertDialog dialog = builder
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.title_dialog_tip)
				.setMessage(R.string.tips_no_function_for_local)
				.setPositiveButton(R.string.button_text_ok,
						new SplashRestartClickListener(ActivityMain.this))
				.setNegativeButton(R.string.button_text_cancel,
						new IgnoreClickListener(ActivityMain.this)).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// The exit warning mentions downloading only while application.downloadTask is set.
		int msgId = application.downloadTask == null ? R.string.tips_exit_application
				: R.string.tips_exit_application_with_downloading;
		AlertDialog dialog = new AlertDialog.Builder(ActivityMain.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.title_dialog_confirm)
				.setMessage(msgId)
				.setPositiveButton(R.string.button_text_ok,
						new LogoutClickListener(ActivityMain.this))
				.setNegativeButton(R.string.button_text_cancel, new CancelClickListener(ActivityMain.this))
				.create();
		// Tapping outside does not close this dialog, so leaving needs an explicit OK.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_main);
		resources = getResources();
		appConfig = AppSettings.getInstance(this);
		updateTitle();
		
		try {
			dbHelper = new CeDatabaseHelper(getApplication(), appConfig.getDbPath(), appConfig.getDbVersion());
			database = dbHelper.getReadableDatabase();
		} catch (Exception e) {
			Toast.makeText(getApplication(), R.string.error_database_error,
					Toast.LENGTH_SHORT).show();
			finish();
		}
		
		preferences = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);

		final LinearLayout header = (LinearLayout) findViewById(R.id.main_title);
		// The metrics in AppSettings are filled only once; a width of 0 means they have not been
		// read yet.
		if (appConfig.getMetrics().widthPixels == 0) {
			getWindowManager().getDefaultDisplay().getMetrics(
					appConfig.getMetrics());
		}

		// Example: 1920 by 1080 gives a rate of about 1.78, so 135 is used; 1280 by 800 gives 1.6,
		// so 120 is used.
		double rate = (double)appConfig.getMetrics().heightPixels / appConfig.getMetrics().widthPixels;
		
		int headerHeight = rate < 1.7 ? 120 : 135;
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight * appConfig.getMetrics().widthPixels / 360);
		header.setLayoutParams(layoutParams);
		application = (CEApplication) getApplication();
				
		Button btnMyCourses = (Button) findViewById(R.id.btn_mycourses);
		Button btnStudyHistory = (Button) findViewById(R.id.btn_study_history);
		Button btnTopic = (Button) findViewById(R.id.btn_qa_center);
		Button btnDownloadManage = (Button) findViewById(R.id.btn_download_manage);
		Button btnNews = (Button) findViewById(R.id.btn_announce);
		
		ImageView imageMyCourses = (ImageView) findViewById(R.id.ic_mycourses);
		ImageView imageStudyHistory = (ImageView) findViewById(R.id.ic_study_history);
		ImageView imageTopic = (ImageView) findViewById(R.id.ic_qa_center);
		ImageView imageDownloadManage = (ImageView) findViewById(R.id.ic_download_manage);
		ImageView imageNews = (ImageView) findViewById(R.id.ic_announce);

		// Online mode enables all five entries. Offline mode disables courses, Q&A and
		// announcements, keeping study history and downloads.
		if(appConfig.getLoginMode() == AppSettings.MODE_ONLINE) {
			imageMyCourses.setImageResource(R.drawable.ic_main_item_indicator);
			imageStudyHistory.setImageResource(R.drawable.ic_main_item_indicator);
			imageTopic.setImageResource(R.drawable.ic_main_item_indicator);
			imageDownloadManage.setImageResource(R.drawable.ic_main_item_indicator);
			imageNews.setImageResource(R.drawable.ic_main_item_indicator);
		} else if(appConfig.getLoginMode() == AppSettings.MODE_OFFLINE) {
			imageMyCourses.setImageResource(R.drawable.ic_main_item_disabled);
			imageStudyHistory.setImageResource(R.drawable.ic_main_item_indicator);
			imageTopic.setImageResource(R.drawable.ic_main_item_disabled);
			imageDownloadManage.setImageResource(R.drawable.ic_main_item_indicator);
			imageNews.setImageResource(R.drawable.ic_main_item_disabled);
		}else if(appConfig.getLoginMode() == AppSettings.MODE_NONE){
			// 账户信息丢失
			Toast.makeText(getApplication(), "您当前登录信息已丢失，请重新登录",
					Toast.LENGTH_SHORT).show();
			// With no login mode, the screen hands over to the splash screen and finishes.
			Intent login = new Intent(this, ActivitySplash.class);
			startActivity(login);
			finish();
		}
		handler = new MainUpdateHandler(this);

		ImageButton btnSetting = (ImageButton) findViewById(R.id.btn_setting);
		ImageButton help = (ImageButton) findViewById(R.id.btn_help);
		btnSetting.setOnClickListener(new UserSettingClickListener(this));
		help.setOnClickListener(new HelpClickListener(this));
		
		btnMyCourses.setOnClickListener(new MainMyCoursesClickListener(this));
		btnNews.setOnClickListener(new MainNewsClickListener(this));
		btnDownloadManage.setOnClickListener(new MainDownloadClickListener(this));
		btnStudyHistory.setOnClickListener(new MainStudyInfoClickListener(this));
		btnTopic.setOnClickListener(new MainTopicClickListener(this));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			lastVersion = extras.getString("lastversion");
			lastUpdate = extras.getString("lastupdate");
			lastUrl = extras.getString("lasturl");
			lastLength = extras.getInt("lastlength");

			// The update dialog needs version, notes and URL; lastLength is not checked and
			// defaults to 0 through getInt.
			if (lastVersion != null && lastUpdate != null && lastUrl != null) {
				String currentVersion = resources.getString(R.string.app_version);
				// Versions are compared part by part as numbers, so "1.10" is newer than "1.9".
				if (compareVersions(currentVersion, lastVersion) < 0) {
					// A version the user declined earlier is stored under "lastversioncancel".
					// Matching lastVersion exactly suppresses the dialog, and any newer version
					// shows it again.
					String lastVersionCanceled = preferences
							.getString("lastversioncancel", "");
					if (!lastVersionCanceled.equals(lastVersion)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						AlertDialog dialog = builder
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle("发现新版本")
								.setMessage(
										"版本已升级至" + lastVersion + "\n"
												+ lastUpdate + "\n" + "是否需要升级？")
								.setPositiveButton(R.string.button_text_ok,
										new UpdateDownloadClickListener(this))
								.setNegativeButton(R.string.button_text_cancel,
										new UpdateIgnoreClickListener(this)).create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
				}
			}
		}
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
		// Reuses the database opened in onCreate and checks it on every resume, so the marker
		// reflects study time recorded while this screen was in the background.
		CoursewareStudy study = new CoursewareStudy(database);
		ImageView uploadTip = (ImageView) findViewById(R.id.image_tip_upload);
		if(study.getSumStudyMinutesForUser(appConfig.getLoginId()) > 0){
			uploadTip.setVisibility(View.VISIBLE);
		}else{
			uploadTip.setVisibility(View.GONE);
		}
	}
}
