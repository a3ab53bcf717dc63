/*
 * Lists the sign-in groups in an expandable list and opens ActivityGroupLogin for the group the
 * user picks. The group list JSON comes from the "grouplist" intent extra, or otherwise from the
 * last list saved in settings; a list that parses is saved back as the new last list. The adapter
 * and click listeners each receive this activity and read its groups array. onDestroy dismisses
 * any open dialogs and closes the database.
 */
package net.brasalia.ce.android.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.UserLogin;
import net.brasalia.course.android.UserSettingStore;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLogin extends Activity {

	AppSettings appConfig;
	private UserSettingStore keyValueStore;
	UserLogin loginStore;
	Resources resources;
	private String TAG = "ActivityLogin";

	private String userText;
	private String grouplistText;
	private ProgressDialog progressDialog;
	private AlertDialog dialog;
	JSONObject responseJson;
	JSONArray groups;
	private String displayInfo = "";
	private String lastInfo = "";
	private CeDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	String username;
	String password;
	LoginGroupAdapter groupListAdapter;
	
	private static Handler handler;

	private void updateTitle() {
		TextView title = (TextView) findViewById(R.id.title_text);
		if (title != null) {
			title.setText(responseJson.optString("title"));
		}
	}

	@SuppressLint("NewApi")
	final void openGroupLogin(JSONObject json) {
		Intent login = new Intent(this, ActivityGroupLogin.class);
		login.putExtra("group", json.toString());
		startActivity(login);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_login);
		appConfig = AppSettings.getInstance(this);
		resources = getResources();

		try {
			dbHelper = new CeDatabaseHelper(getApplication(),
					appConfig.getDbPath(), appConfig.getDbVersion());
			database = dbHelper.getReadableDatabase();
			keyValueStore = new UserSettingStore(getApplication(), database);
			this.loginStore = new UserLogin(getApplication(), database);
			grouplistText = keyValueStore
					.getSetting(UserSettingStore.offlineGroups);
			// Holds the same setting that is read again below as the fallback list.
			userText = keyValueStore.getSetting(UserSettingStore.lastGroups);
		} catch (Exception e) {
			Toast.makeText(getApplication(), R.string.error_database_error,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		Bundle extras = getIntent().getExtras();
		handler = new LoginResultHandler(this);
		String grouplist = null;
		if (extras != null) {
			grouplist = extras.getString("grouplist");
		}

		// With no extra, the list last saved is reused. If that setting is also empty, the list
		// shows no groups.
		if (grouplist == null) {
			grouplist = keyValueStore
					.getSetting(UserSettingStore.lastGroups);
		}

		if (grouplist != null) {
			try {
				responseJson = new JSONObject(grouplist);
				// The list is saved once it parses as a JSON object, before "results" is read, so
				// a list without that key is still stored.
				keyValueStore.saveSetting(UserSettingStore.lastGroups, grouplist);
				groups = responseJson.getJSONArray("results");
				Log.d(TAG, "length=" + groups.toString());
				updateTitle();
			} catch (Exception e) {
				// Any parse failure leaves an empty array rather than null, so the adapter always
				// has an array to read.
				groups = new JSONArray();
			}
		} else {
			groups = new JSONArray();
		}
		StringBuffer sb = new StringBuffer("");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sb.append(dm.heightPixels).append("~~").append(dm.widthPixels)
				.append("~~").append(dm.density);
		displayInfo = sb.toString();

		groupListAdapter = new LoginGroupAdapter(this);
		ExpandableListView list = (ExpandableListView) findViewById(R.id.group_list);
		list.setAdapter(groupListAdapter);
		list.setOnChildClickListener(new LoginChildClickListener(this));
		list.setOnGroupClickListener(new LoginGroupClickListener(this));
		//go back
		((ImageButton) findViewById(R.id.btn_goback)).setOnClickListener(new LoginPreLoginClickListener(this));
	}

	@Override
	protected void onDestroy() {
		// Dialogs still showing are dismissed before the window goes away, and the database is
		// closed before its helper.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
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
