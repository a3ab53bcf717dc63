/*
 * Settings screen logic: onCreate opens the app database and builds a UserSettingStore on it, then
 * reads the four switches and the save path into fields and images. Clicks go to listener objects
 * given this activity, and onActivityResult saves a picked folder as the new save path. Each
 * switch's current value is kept as the string "true" or "false". The database and its helper are
 * closed in onDestroy.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.UserSettingStore;
import net.brasalia.ce.android.mobile2.R;

/**
 * Settings screen: the four on/off switches, the save path, moving downloaded data and feedback.
 */
public class ActivityUserSetting extends Activity {
	/**
	 * Resource lookups for the title and the failure toast.
	 */
	Resources resources;
	/**
	 * Helper and database are kept so onDestroy can close both; both stay null if opening failed.
	 */
	CeDatabaseHelper dbHelper;
	SQLiteDatabase database;
	/**
	 * Reads and writes the settings; built on the open database, so it exists only when opening
	 * succeeded.
	 */
	UserSettingStore settingStore;
	Handler handler;
	ProgressDialog progressDialog;
	/**
	 * Null when no path is saved; an empty saved value is turned into null as well.
	 */
	String savePath;
	/**
	 * Current switch states, each exactly "true" or "false" as loadSwitch returns them.
	 */
	String download3gValue, play3gValue, playEnhancedValue, playTrueColorValue;
	ImageView download3gView, play3gView, playEnhancedView, playTrueColorView;
	TextView savePathView;

	/**
	 * 加载titlebar
	 */
	private void loadTitle() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(resources.getString(R.string.title_activity_setting));
		}
	}

	/**
	 * Reads a switch value as "true" or "false" and shows the matching image.
	 */
	private String loadSwitch(String key, ImageView view) {
		// Any stored value other than the exact string "true", including null or "TRUE", counts as
		// off, so the field always holds one of the two strings.
		String value = "true".equals(settingStore.getSetting(key)) ? "true" : "false";
		view.setImageResource("true".equals(value) ? R.drawable.switch_on : R.drawable.switch_off);
		return value;
	}

	//显示保存路径，未设置时显示“默认”
	private void showSavePath() {
		// A null path and an empty path both show the default label.
		savePathView.setText(savePath == null || "".equals(savePath) ? "默认" : savePath);
	}

	/**
	 * Called by the handler when a data move has ended, successfully or not.
	 */
	final void onMoveDataFinished() {
		// Only refreshes the shown path text, since a move may have changed savePath.
		showSavePath();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_user_setting);
		resources = getResources();
		loadTitle();

		// The database path and version come from the AppSettings singleton.
		AppSettings config = AppSettings.getInstance(this);
		try {
			dbHelper = new CeDatabaseHelper(getApplication(), config.getDbPath(), config.getDbVersion());
			database = dbHelper.getWritableDatabase();
		} catch (Exception ex) {
			Toast.makeText(getApplication(), R.string.error_database_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Must come after the database opens, because every setting read below goes through it.
		settingStore = new UserSettingStore(this, database);
		handler = new UserSettingMessageHandler(this);

		download3gView = (ImageView) findViewById(R.id.iv_download3g);
		play3gView = (ImageView) findViewById(R.id.iv_play3g);
		playEnhancedView = (ImageView) findViewById(R.id.iv_playenhanced);
		playTrueColorView = (ImageView) findViewById(R.id.iv_playtruecolor);
		// The switches are loaded before their click listeners are set, so a listener never sees
		// an unset value.
		download3gValue = loadSwitch(UserSettingStore.download3g, download3gView);
		play3gValue = loadSwitch(UserSettingStore.play3g, play3gView);
		playEnhancedValue = loadSwitch(UserSettingStore.playEnhanced, playEnhancedView);
		playTrueColorValue = loadSwitch(UserSettingStore.playTrueColor, playTrueColorView);

		// 空路径按未设置处理
		savePath = settingStore.getSetting(UserSettingStore.savePath);
		// For example, a stored "" becomes null, so showSavePath shows the default label.
		if ("".equals(savePath)) {
			savePath = null;
		}
		savePathView = (TextView) findViewById(R.id.text_savepath);
		showSavePath();

		// 整行和开关图片都可以切换
		findViewById(R.id.layout_download3g).setOnClickListener(new UserSettingDownload3gRowListener(this));
		download3gView.setOnClickListener(new UserSettingDownload3gSwitchListener(this));
		findViewById(R.id.layout_play3g).setOnClickListener(new UserSettingPlay3gRowListener(this));
		play3gView.setOnClickListener(new UserSettingPlay3gSwitchListener(this));
		findViewById(R.id.layout_playenhanced).setOnClickListener(new UserSettingPlayEnhancedRowListener(this));
		playEnhancedView.setOnClickListener(new UserSettingPlayEnhancedSwitchListener(this));
		findViewById(R.id.layout_playtruecolor).setOnClickListener(new UserSettingPlayTrueColorRowListener(this));
		playTrueColorView.setOnClickListener(new UserSettingPlayTrueColorSwitchListener(this));

		// Save path, data move and feedback each have their own row listener.
		findViewById(R.id.layout_savepath).setOnClickListener(new UserSettingSavePathClickListener(this));
		findViewById(R.id.layout_movedata).setOnClickListener(new UserSettingMoveDataClickListener(this));
		findViewById(R.id.layout_feedback).setOnClickListener(new UserSettingFeedbackClickListener(this));
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_goback);
		btnBack.setOnClickListener(new UserSettingBackClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 保存选择的目录，目录放在"folder"里
		if (requestCode == 1911 && resultCode == 1911 && data != null) {
			String folder = data.getStringExtra("folder");
			// A null or empty folder leaves the saved path unchanged.
			if (folder != null && !"".equals(folder)) {
				// The new path is stored first, then kept in the field and shown.
				settingStore.saveSetting(UserSettingStore.savePath, folder);
				savePath = folder;
				showSavePath();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroy的时候关闭数据库链接
		if (database != null && database.isOpen()) {
			database.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 应用退到后台时，友盟调用此API实现时长统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 应用从后台重新到前台调用此API
		MobclickAgent.onResume(this);
	}
}
