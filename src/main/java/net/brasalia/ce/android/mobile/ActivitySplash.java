/*
 * Runs at launch: opens the database, reads the cached offline groups JSON, and sets a default for
 * the enhanced-player setting the first time. It schedules SplashDelayTimerTask after two seconds
 * and starts GroupListLoadThread, both handed this activity, with SplashMessageHandler as the
 * activity's handler. checkLastLogin searches a group list for the group code of the last
 * successful login. On a match it opens ActivityGroupLogin with that group's JSON and finishes
 * this screen.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.UserLogin;
import net.brasalia.course.android.UserSettingStore;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySplash extends Activity {
	Handler handler;
	JSONObject groupListJson;
	boolean splashDone;
	boolean initialized;
	Resources resources;
	String tag = "ActivitySplash";
	UserSettingStore keyValueStore;
	private CeDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	String savedJson;
	AppSettings config;

	/**
	 * Expects {"results":[{"results":[item,...]},...]}. An item with a non-empty "children" array
	 * is matched through its children's "groupcode", and an item with no children through its own.
	 * For example, with a last login code "A7", an item with children
	 * [{groupcode:"B1"},{groupcode:"A7"}] matches the second child. The result is true only when a
	 * match was found and the next screen started.
	 */
	final boolean checkLastLogin(final JSONObject json) {
		Log.d(tag, "checklastlogin");
		boolean processed = false;
		JSONObject group = null;
		UserLogin userLogin = new UserLogin(this, database);
		// 上次登录成功，显示群登录界面
		if (userLogin.loadLastLogin()) {
			try {
				// 比对是否为同一个群
				JSONArray groupLists = json.getJSONArray("results");
				// The outer loop checks !processed only between lists; the break in the children
				// loop leaves just that loop, so later items in the same list are still checked.
				for (int i = 0; i < groupLists.length() && !processed; i++) {
					JSONArray groups = groupLists.getJSONObject(i).getJSONArray("results");
					for (int j = 0; j < groups.length(); j++) {
						JSONObject item = groups.getJSONObject(j);
						// A missing key or wrong type throws JSONException into the catch below,
						// keeping whatever match was found before it.
						JSONArray children = item.getJSONArray("children");
						if (children.length() != 0) {
							for (int k = 0; k < children.length(); k++) {
								JSONObject child = children.getJSONObject(k);
								if (userLogin.getGroupCode().equals(child.getString("groupcode"))) {
									group = child;
									processed = true;
									break;

								}

							}
						} else {
							Log.d(tag, "ul=" + userLogin.getGroupCode());
							Log.d(tag, "j=" + item.getString("groupcode"));
							if (userLogin.getGroupCode().equals(item.getString("groupcode"))) {
								group = item;
								processed = true;
								break;
							}
						}

					}
				}

			} catch (Exception e) {
				Log.d(tag, "error:" + e.toString());

				e.printStackTrace();
			}

		}
		// processed is set only together with group, so group is non-null here.
		if (processed) {
			// 登录到群
			Intent intent = new Intent(ActivitySplash.this, ActivityGroupLogin.class);
			intent.putExtra("group", group.toString());
			startActivity(intent);
			finish();
		}

		return processed;

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		setContentView(R.layout.activity_splash);
		initialized = false;
		splashDone = false;
		getWindowManager();
		config = AppSettings.getInstance(this);
		resources = this.getResources();

		handler = new SplashMessageHandler(this);

		try {
			dbHelper = new CeDatabaseHelper(getApplicationContext(), config.getDbPath(), config.getDbVersion());
			database = dbHelper.getWritableDatabase();
			keyValueStore = new UserSettingStore(getApplication(), database);
			savedJson = keyValueStore.getSetting(UserSettingStore.offlineGroups);
			// The default is written only while no value is stored, so a value the user has
			// already chosen is kept. Below Honeycomb it is always set to "true"; on newer
			// versions only the three listed models get it, and other devices stay unset and are
			// checked again on the next launch.
			if (keyValueStore.getSetting(UserSettingStore.playEnhanced) == null) {
				String model = Build.MODEL;
				int version = Build.VERSION.SDK_INT;
				// 默认就启用增强播放器的机型
				String ids[] = new String[] { "SCH-I829", "SCH-I869", "GT-S7568" };
				if (version < Build.VERSION_CODES.HONEYCOMB) {
					keyValueStore.saveSetting(UserSettingStore.playEnhanced, "true");
				} else {

					for (int i = 0; i < ids.length; i++) {
						if (ids[i].equals(model)) {
							keyValueStore.saveSetting(UserSettingStore.playEnhanced, "true");
						}
					}
				}
			}
			Timer timer = new Timer();
			SplashDelayTimerTask delayTimerTask = new SplashDelayTimerTask(this);
			// The delay task runs after 2000 ms on the Timer's own background thread, not the UI
			// thread.
			timer.schedule(delayTimerTask, 2000);

		} catch (Exception e) {
			Log.e("splash", "create db failed", e);
			// finish() does not leave onCreate, so the group-list load thread below is still
			// started after this error.
			android.widget.Toast.makeText(getApplication(), "数据初始化失败", Toast.LENGTH_LONG).show();
			finish();
		}

		// 异步加载网络资源

		GroupListLoadThread mGroupListLoadThread = new GroupListLoadThread(this);
		mGroupListLoadThread.start();

	}

	@Override
	protected void onDestroy() {
		// The database is closed before its helper, mirroring the order used in onCreate.
		super.onDestroy();
		// destroy的时候关闭数据库链接
		if (database != null) {
			if (database.isOpen()) {
				database.close();
			}
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

}
