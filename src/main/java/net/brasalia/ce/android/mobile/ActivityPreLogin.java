/*
 * Lists the offline groups cached as a JSON setting, reading each entry's "title" into a simple
 * list. A tap on a row goes to PreLoginItemClickListener, which is handed this activity and can
 * read the results array. Any failure while opening the database or parsing the cache shows a
 * database error toast and closes the screen. onDestroy dismisses any open dialog and then closes
 * the database and its helper.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.UserLogin;
import net.brasalia.course.android.UserSettingStore;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPreLogin extends Activity {
	private CeDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private UserSettingStore keyValueStore;
	private UserLogin loginStore;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private String tag = "ActivityPreLogin";
	private Resources resources;
	/**
	 * Row i of the list shows results[i].title, so the array and the list share indexes.
	 */
	JSONArray results;
	private String cachedJson;
	private String userName = "";
	private String userPassword = "";
	private AppSettings config;

	/**
	 * 加载titlebar
	 */
	private void loadTitle() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {

			titleText.setText(resources.getString(R.string.title_activity_login));

		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		setContentView(R.layout.activity_prelogin);
		config = AppSettings.getInstance(this);
		resources = getResources();

		// 加载titlebar
		loadTitle();

		// 实例化成员
		ListView groupList = (ListView) findViewById(R.id.group_list);
		groupList.setOnItemClickListener(new PreLoginItemClickListener(this));

		try {
			// Database path and version come from AppSettings; the helper and the readable
			// database are kept in fields so onDestroy can close them.
			dbHelper = new CeDatabaseHelper(getApplication(), config.getDbPath(), config.getDbVersion());
			database = dbHelper.getReadableDatabase();
			keyValueStore = new UserSettingStore(getApplication() , database);
			loginStore = new UserLogin(getApplication(), database);
			// The cached value must be a JSON object with a "results" array; malformed text or a
			// missing key makes the parse below throw and land in the catch.
			cachedJson = keyValueStore.getSetting(UserSettingStore.offlineGroups);
			ArrayList<String> groupNames = new ArrayList<String>();
			results = new JSONObject(cachedJson).getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				// optJSONObject gives null for an entry that is not an object, and the next call
				// then throws into the catch as well.
				JSONObject group = results.optJSONObject(i);
				groupNames.add(group.optString("title"));
			}
			// The adapter is set only after every title is read, so a parse failure leaves the
			// list without an adapter.
			groupList.setAdapter(new ArrayAdapter<String>(this, R.layout.view_newslist, groupNames));
		} catch (Exception ex) {
			// finish() only schedules the close; onCreate still returns normally.
			android.widget.Toast.makeText(getApplication(), R.string.error_database_error, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// 在退出时，关闭对话框、数据库连接
		// 关闭进度条
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		// 关闭数据库链接
		if (database != null) {
			if (database.isOpen()) {
				database.close();
			}
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();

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
