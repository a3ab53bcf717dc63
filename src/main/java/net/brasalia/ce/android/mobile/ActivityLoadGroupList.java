/*
 * Acts as a splash step that reads the saved offline group list from the local database, then
 * starts a GroupListThread with this activity. The handler is created before the thread starts, so
 * it already exists when the thread runs. If database setup fails, an error toast is shown and
 * finish is called.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.UserSettingStore;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

public class ActivityLoadGroupList extends Activity {

	Resources resources;
	Handler handler;
	AppSettings appConfig;
	String groupList;
	UserSettingStore keyValueStore;
	private CeDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	String TAG = "ActivityLoadGroupList";
	JSONObject groupListJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_splash);
		getWindowManager();
		appConfig = AppSettings.getInstance(this);
		resources = getResources();
		handler = new GroupListHandler(this);

		try {
			dbHelper = new CeDatabaseHelper(getApplicationContext(),
					appConfig.getDbPath(), appConfig.getDbVersion());
			// Opened writable, unlike the login screens, and kept open until onDestroy.
			database = dbHelper.getWritableDatabase();
			keyValueStore = new UserSettingStore(getApplication(), database);
			// May be null when no offline group list has been saved yet.
			groupList = keyValueStore.getSetting(UserSettingStore.offlineGroups);
		} catch (Exception e) {
			Log.e("LoadGroupList", "create db failed", e);
			Toast.makeText(getApplication(), "数据初始化失败", Toast.LENGTH_LONG)
					.show();
			finish();
		}

		new GroupListThread(this).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed after super.onDestroy, first the database and then its helper.
		if(database != null && database.isOpen()){
			database.close();
		}
		if(dbHelper != null){
			dbHelper.close();
		}
	}

}
