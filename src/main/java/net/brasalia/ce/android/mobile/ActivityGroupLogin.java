/*
 * Shows the sign-in form for one group chosen on the group list, whose settings arrive as a JSON
 * string in the "group" intent extra. onCreate copies that JSON into the shared AppSettings, opens
 * the local database and its two stores, then lets initViews fill the form from the saved login
 * and the save-password setting. Button and checkbox handling is left to listener objects that
 * each receive this activity. The static handler is replaced on every onCreate.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.UserLogin;
import net.brasalia.course.android.UserSettingStore;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

public class ActivityGroupLogin extends Activity {

	/**
	 * Opened read-only in onCreate and shared by keyValueStore and loginStore; onDestroy closes it
	 * before its helper.
	 */
	private SQLiteDatabase database;
	AppSettings appConfig;
	UserSettingStore keyValueStore;
	UserLogin loginStore;
	Resources resources;
	EditText usernameField;
	private CheckBox savePasswordCheckBox;
	EditText passwordField;
	JSONObject groupJson;
	String userId;
	private String TAG = "ActivityGroupLogin";
	/** 保存用户名 */
	String username;
	/** 保存密码 */
	String password;
	/** 是否保存密码 */
	boolean savePassword;
	private String tips;
	static Handler handler;
	ProgressDialog progressDialog;
	/**
	 * Set in onCreate to "height~~width~~density", for example "1920~~1080~~3.0".
	 */
	String displayInfo = "";
	String emptyText = "";
	private CeDatabaseHelper dbHelper;

	private void updateTitle() {
		TextView title = (TextView) findViewById(R.id.title_text);
		if (title != null) {
			// optString gives "" when "title" is missing, so the title is blanked rather than left
			// at the layout default.
			title.setText(groupJson.optString("title"));
		}
	}

	private void initViews() {
		usernameField = (EditText) findViewById(R.id.login_username);
		passwordField = (EditText) findViewById(R.id.login_userpassword);
		savePasswordCheckBox = (CheckBox) findViewById(R.id.cb_save_password);
		usernameField.setHint("请输入" + groupJson.optString("username"));
		passwordField.setHint("请输入" + groupJson.optString("userpwd"));
		// Login types 0, 3 and 4 mask the password. A group JSON with no "logintype" key stores 0
		// through optInt, so its password is masked too.
		if (appConfig.getLoginType() == 0 || appConfig.getLoginType() == 3
				|| appConfig.getLoginType() == 4) {
			passwordField.setTransformationMethod(PasswordTransformationMethod
					.getInstance());// 设置为暗文显示
		}
		// These start as "" so the form is cleared rather than left empty-handed when no saved
		// login matches the group code and login type.
		String savedName = "";
		String savedPassword = "";
		boolean isFind = loginStore.loadByGroupAndType(
				appConfig.getGroupCode(), appConfig.getLoginType());
		if (isFind) {
			savedName = loginStore.getUserName();
			savedPassword = loginStore.getPassword();
		} else {
			Log.d("find user:", "false");
		}
		String savepwd = keyValueStore
				.getSetting(UserSettingStore.savePassword);
		// Only the exact string "true" turns saving on; a missing or other value leaves the box
		// unchecked.
		if (!"true".equals(savepwd)) {
			savePasswordCheckBox.setChecked(false);
			savePassword = false;
		} else {
			savePasswordCheckBox.setChecked(true);
			savePassword = true;
		}
		// The saved name is always shown, but the saved password only when saving is enabled.
		if (savedName != null && savedPassword != null) {
			usernameField.setText(savedName);
			if (savePassword) {
				passwordField.setText(savedPassword);
			}
		}
		savePasswordCheckBox
				.setOnCheckedChangeListener(new RememberPasswordListener(
						this));
		// 登陆按钮
		((Button) findViewById(R.id.btn_login)).setOnClickListener(new LoginClickListener(this));

		((Button) findViewById(R.id.btn_login_local))
				.setOnClickListener(new OfflineLoginClickListener(this));

		// go back
		((ImageButton) findViewById(R.id.btn_goback)).setOnClickListener(new SwitchToLoginListener(this));

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_grouplogin);
		appConfig = AppSettings.getInstance(this);
		resources = getResources();
		// The "group" extra is required. A string that does not parse as a JSON object reaches the
		// catch, which shows an error toast and closes the screen.
		Bundle extras = getIntent().getExtras();
		String json = extras.getString("group");
		try {
			groupJson = new JSONObject(json);
			appConfig.setGroupCode(groupJson.optString("groupcode"));
			appConfig.setGroupName(groupJson.optString("name"));
			appConfig.setLoginType(groupJson.optInt("logintype"));
			appConfig.setExercise(groupJson.optBoolean("exercise"));
			appConfig.setTitle(groupJson.optString("title"));
			// Kept in a field because the tips view is filled only after updateTitle.
			tips = groupJson.optString("tips");
		} catch (Exception e) {
			Toast.makeText(getApplication(), "错误的数据", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		updateTitle();
		StringBuffer sb = new StringBuffer("");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sb.append(dm.heightPixels).append("~~").append(dm.widthPixels)
				.append("~~").append(dm.density);
		displayInfo = sb.toString();
		TextView tv_tips = (TextView) findViewById(R.id.btn_grouptips);
		tv_tips.setText(tips);
		try {
        	// initViews below needs keyValueStore and loginStore, so this block has to run before
        	// it.
        	dbHelper  = new CeDatabaseHelper(getApplication(), appConfig.getDbPath(), appConfig.getDbVersion());
			database = dbHelper.getReadableDatabase();
			keyValueStore = new UserSettingStore(getApplication(), database);
			loginStore = new UserLogin(getApplication(), database);
		} catch (Exception e) {
			Toast.makeText(getApplication(), R.string.error_database_error,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Runs after groupJson and appConfig are set, since initViews reads the hints and login
		// type from them.
		initViews();
		handler = new LoginSuccessHandler(this);
	}

	@Override
	protected void onDestroy() {
		// The database is closed before dbHelper. Either may be null if onCreate left early
		// through a catch.
		if (database != null && database.isOpen()) {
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
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
