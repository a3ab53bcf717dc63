/*
 * Robolectric tests that follow the login flow from the launcher intent through the splash, the
 * area list and the group list to a group's login screen. They check the activities each step
 * starts, the toasts it shows, and what a login leaves behind: the mode and id in AppSettings, the
 * row in the SQLite user_login table and the token in shared preferences. The helpers build each
 * activity with setup(), which runs it from create through resume. The next screen is then read
 * with the inherited next and nextIntent helpers, so the steps must follow the order in which the
 * app starts activities. The inherited stub server answers the list and login requests, and one
 * test stops and restarts it.
 */
package net.brasalia.ce.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.brasalia.ce.android.mobile2.R;
import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.course.android.UserSettingStore;
import net.brasalia.crypto.DesCipher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/** The login area: splash, area list, group list, group login (online and offline). */
public class LoginJobsTest extends AppTestBase {
	/**
	 * The two area names the stub server lists, in list order; tests compare them with the area
	 * screen's rows 1 and 2, because row 0 holds the prompt text.
	 */
	static final List<String> AREAS = Arrays.asList("华东地区", "华南地区");

	/**
	 * The intent the package manager resolves for launching this app, so the splash starts as it
	 * would from the home screen.
	 */
	static Intent launch() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	static ActivitySplash splash() {
		return Robolectric.buildActivity(ActivitySplash.class, launch()).setup().get();
	}

	/**
	 * The group travels as the JSON text of group(code) in the "group" extra, which is how the
	 * group list hands it on.
	 */
	static ActivityGroupLogin groupLogin(String code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupLogin.class)
				.putExtra("group", group(code).toString());
		return Robolectric.buildActivity(ActivityGroupLogin.class, intent).setup().get();
	}

	/** Fills the form and presses the given button (btn_login or btn_login_local). */
	static void login(ActivityGroupLogin screen, String name, String password, int button) {
		((EditText) screen.findViewById(R.id.login_username)).setText(name);
		((EditText) screen.findViewById(R.id.login_userpassword)).setText(password);
		// The click runs the button's listener at once, but a server answer can come later, so
		// callers follow with next or assertToast rather than reading state right away.
		screen.findViewById(button).performClick();
	}

	/**
	 * Opens a second helper on the same path and version as the app, so reads see the rows the
	 * activities wrote.
	 */
	static SQLiteDatabase db(Activity activity) {
		return new CeDatabaseHelper(activity.getApplication(), AppSettings.getInstance(activity).getDbPath(),
				AppSettings.getInstance(activity).getDbVersion()).getReadableDatabase();
	}

	/**
	 * Asks the stub server for the group list through the app's own HTTP client; the cached
	 * setting must equal this string exactly.
	 */
	static String serverList() {
		return JsonHttpClient.getInstance(RuntimeEnvironment.getApplication())
				.get("http://127.0.0.1:" + PlatformServer.PORT + "/api/grouplist").toString();
	}

	/**
	 * Polls with waitFor because the toast can come from a background answer; showedToast matches
	 * any toast shown so far, not just the latest.
	 */
	static void assertToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** The resource id of the drawable an ImageView shows. */
	static int image(Activity activity, int id) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so icons are
		// compared by their R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStartShowsSplashTwoSecondsCachesListAndOpensAreaList() {
		// Timed from before creation: the area-list intent must not appear until at least 2000 ms
		// later.
		long start = System.currentTimeMillis();
		ActivitySplash splash = splash();
		Intent intent = nextIntent();
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(ActivityPreLogin.class.getName(), intent.getComponent().getClassName());
		waitFor(splash::isFinishing);
		// Once the splash is finishing, the offlineGroups setting must hold the same text that the
		// server returns now.
		assertEquals(serverList(), new UserSettingStore(splash, db(splash)).getSetting(UserSettingStore.offlineGroups));

		ActivityPreLogin areas = Robolectric.buildActivity(ActivityPreLogin.class, intent).setup().get();
		// The area screen shows a prompt row followed by the two areas.
		assertEquals(Arrays.asList("请选择区域", "华东地区", "华南地区"), texts(areas));
	}

	@Test
	public void unreachableServerUsesCachedListOrClosesWithoutOne() throws Exception {
		// With no server and nothing cached yet, the splash shows a toast, finishes and starts no
		// screen.
		server.stop();
		ActivitySplash splash = splash();
		assertToast("区域列表加载失败，请重试");
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Restarted on the same port, the second splash loads and caches the list. After a second
		// stop, the third splash must build the area list from that cache alone.
		server = PlatformServer.start(PlatformServer.PORT);
		splash();
		next(ActivityPreLogin.class);
		server.stop();
		splash();
		assertEquals(AREAS, texts(next(ActivityPreLogin.class)).subList(1, 3));
	}

	@Test
	public void choosingAnAreaAndAGroupOpensItsLoginScreen() {
		splash();
		ActivityPreLogin areas = next(ActivityPreLogin.class);
		ListView areaList = (ListView) areas.findViewById(R.id.group_list);
		// Position 0 is the first area; its intent is kept so the group screen can be built twice
		// from it.
		areaList.performItemClick(areaList.getChildAt(0), 0, 0);
		Intent east = nextIntent();
		ActivityLogin groups = Robolectric.buildActivity(ActivityLogin.class, east).setup().get();
		// The group screen lists the area title first, then that area's group headers, all
		// collapsed.
		assertEquals(Arrays.asList("华东地区", "杭州市会计人员", "宁波市专业技术人员"), texts(groups));

		ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.group_list);
		// The header at flat position 1 has children, so a click expands it and starts no screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitFor(() -> true);
		assertTrue(list.isGroupExpanded(1));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The expanded header's two children are inserted right after it, which moves them to flat
		// positions 2 and 3.
		assertEquals(Arrays.asList("华东地区", "杭州市会计人员", "宁波市专业技术人员", "建设系统", "卫生系统"), texts(groups));

		// Flat position 2 is now the first child of the expanded header; its login screen takes
		// title, hints and notice from that group's data.
		list.performItemClick(list.getChildAt(2), 2, 2);
		ActivityGroupLogin builders = next(ActivityGroupLogin.class);
		assertEquals("宁波建设系统继续教育", ((TextView) builders.findViewById(R.id.title_text)).getText().toString());
		assertEquals("请输入身份证号", ((EditText) builders.findViewById(R.id.login_username)).getHint().toString());
		assertEquals("请输入密码", ((EditText) builders.findViewById(R.id.login_userpassword)).getHint().toString());
		assertTrue(texts(builders).contains("请使用身份证号登录，密码为身份证后六位。"));
		assertTrue(((EditText) builders.findViewById(R.id.login_userpassword))
				.getTransformationMethod() instanceof PasswordTransformationMethod);

		// A fresh group screen has nothing expanded; its first header opens a login screen at
		// once, unlike the header that expanded.
		groups = Robolectric.buildActivity(ActivityLogin.class, east).setup().get();
		list = (ExpandableListView) groups.findViewById(R.id.group_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityGroupLogin accountants = next(ActivityGroupLogin.class);
		assertEquals("杭州会计继续教育", ((TextView) accountants.findViewById(R.id.title_text)).getText().toString());
		assertEquals("请输入用户名", ((EditText) accountants.findViewById(R.id.login_username)).getHint().toString());
		assertTrue(texts(accountants).contains("用户名为会计证号，初始密码请向所在单位索取。"));
	}

	@Test
	public void groupDataThatIsNotJsonClosesTheLoginScreen() {
		// A bare code in place of JSON text makes the screen toast an error and finish.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupLogin.class).putExtra("group", "HZKJ");
		ActivityGroupLogin screen = Robolectric.buildActivity(ActivityGroupLogin.class, intent).setup().get();
		assertEquals("错误的数据", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void onlineLoginOpensMainMenuAndStoresTheLogin() {
		// A good online login finishes the form, opens the menu with the online icon and stores
		// the mode and the server's user id 10001.
		ActivityGroupLogin screen = groupLogin("HZKJ");
		login(screen, "zhangsan", "123456", R.id.btn_login);
		ActivityMain main = next(ActivityMain.class);
		assertTrue(screen.isFinishing());
		assertEquals(R.drawable.ic_main_item_indicator, image(main, R.id.ic_mycourses));
		AppSettings settings = AppSettings.getInstance(main);
		assertEquals(AppSettings.MODE_ONLINE, settings.getLoginMode());
		assertEquals(10001, settings.getLoginId());

		// Exactly one user_login row must exist. It holds the DesCipher form of the password,
		// never the typed text, and logintype 1 for this online login.
		Cursor row = db(main).rawQuery("select userid, username, userpwd, groupcode, logintype from user_login", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(10001, row.getInt(0));
		assertEquals("zhangsan", row.getString(1));
		assertEquals(DesCipher.encrypt("123456"), row.getString(2));
		assertNotEquals("123456", row.getString(2));
		assertEquals("HZKJ", row.getString(3));
		assertEquals(1, row.getInt(4));
		row.close();

		// The token that the login answer carries stays out of the log.
		String token = main.getSharedPreferences(main.getPackageName(), 0).getString("token", "");
		assertTrue(token.length() > 0);
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("JsonHttpClient")) {
			assertFalse(log.msg, log.msg.contains(token));
		}
	}

	@Test
	public void refusedLoginsStayOnTheForm() {
		ActivityGroupLogin screen = groupLogin("HZKJ");
		// A one-letter name and a two-digit password are both refused with a toast before any
		// request; no dialog appears for either.
		login(screen, "z", "123456", R.id.btn_login);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login(screen, "zhangsan", "12", R.id.btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// This password passes the local checks and reaches the server, which refuses it. The
		// toast is awaited, and the mode stays MODE_NONE.
		login(screen, "zhangsan", "654", R.id.btn_login);
		assertToast("用户名或密码错误");
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(AppSettings.MODE_NONE, AppSettings.getInstance(screen).getLoginMode());
	}

	@Test
	public void rememberPasswordDecidesWhatTheNextVisitFillsIn() {
		// Ticking the box before the first login makes the next visit fill in both name and
		// password and show the box ticked.
		ActivityGroupLogin screen = groupLogin("HZKJ");
		((CheckBox) screen.findViewById(R.id.cb_save_password)).performClick();
		login(screen, "zhangsan", "123456", R.id.btn_login);
		next(ActivityMain.class);

		screen = groupLogin("HZKJ");
		assertTrue(((CheckBox) screen.findViewById(R.id.cb_save_password)).isChecked());
		assertEquals("zhangsan", ((EditText) screen.findViewById(R.id.login_username)).getText().toString());
		assertEquals("123456", ((EditText) screen.findViewById(R.id.login_userpassword)).getText().toString());
		((CheckBox) screen.findViewById(R.id.cb_save_password)).performClick();
		// Unticking it and logging in again with the filled-in fields keeps only the name for the
		// visit after.
		screen.findViewById(R.id.btn_login).performClick();
		next(ActivityMain.class);

		screen = groupLogin("HZKJ");
		assertFalse(((CheckBox) screen.findViewById(R.id.cb_save_password)).isChecked());
		assertEquals("zhangsan", ((EditText) screen.findViewById(R.id.login_username)).getText().toString());
		assertEquals("", ((EditText) screen.findViewById(R.id.login_userpassword)).getText().toString());
	}

	@Test
	public void nextStartGoesFromSplashToTheLastGroupsLogin() {
		// Two logins in a row, the last for NBZJ-JS; the next splash skips the lists and opens
		// that last group's screen with its user name filled in.
		login(groupLogin("HZKJ"), "zhangsan", "123456", R.id.btn_login);
		next(ActivityMain.class);
		login(groupLogin("NBZJ-JS"), "330203198805052468", "052468", R.id.btn_login);
		next(ActivityMain.class);

		ActivitySplash splash = splash();
		ActivityGroupLogin screen = next(ActivityGroupLogin.class);
		waitFor(splash::isFinishing);
		assertEquals("宁波建设系统继续教育", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		assertEquals("330203198805052468", ((EditText) screen.findViewById(R.id.login_username)).getText().toString());
	}

	@Test
	public void offlineLoginChecksTheStoredLogin() {
		// With no stored login, an offline attempt is refused with a toast.
		ActivityGroupLogin screen = groupLogin("HZKJ");
		login(screen, "zhangsan", "123456", R.id.btn_login_local);
		assertEquals("本地无记住的用户信息，无法验证", ShadowToast.getTextOfLatestToast());

		login(screen, "zhangsan", "123456", R.id.btn_login);
		next(ActivityMain.class);

		screen = groupLogin("HZKJ");
		// After one online login, an offline attempt with a different password is refused and
		// stays on the form. The right password opens the menu in offline mode, where the course
		// entry is disabled and the id comes from the stored row.
		login(screen, "zhangsan", "1234567", R.id.btn_login_local);
		assertEquals("不能通过验证", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		login(screen, "zhangsan", "123456", R.id.btn_login_local);
		ActivityMain main = next(ActivityMain.class);
		assertEquals(R.drawable.ic_main_item_disabled, image(main, R.id.ic_mycourses));
		assertEquals(AppSettings.MODE_OFFLINE, AppSettings.getInstance(main).getLoginMode());
		assertEquals(10001, AppSettings.getInstance(main).getLoginId());
	}

	@Test
	public void backGoesFromGroupLoginToGroupListToAreaList() {
		splash();
		ListView areaList = (ListView) next(ActivityPreLogin.class).findViewById(R.id.group_list);
		// The second area, whose only group opens its login screen straight from position 0.
		areaList.performItemClick(areaList.getChildAt(1), 1, 1);
		ExpandableListView list = (ExpandableListView) next(ActivityLogin.class).findViewById(R.id.group_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityGroupLogin screen = next(ActivityGroupLogin.class);

		// Back starts a new group screen for the same area, and back from there starts the area
		// list, each closing the screen it left.
		screen.findViewById(R.id.btn_goback).performClick();
		assertTrue(screen.isFinishing());
		ActivityLogin groups = next(ActivityLogin.class);
		assertEquals(Arrays.asList("华南地区", "广州市中小学教师"), texts(groups));
		groups.findViewById(R.id.btn_goback).performClick();
		assertTrue(groups.isFinishing());
		assertEquals(AREAS, texts(next(ActivityPreLogin.class)).subList(1, 3));
	}

	@Test
	public void lateListAndTheOtherLoaderOpenTheAreaList() throws Exception {
		// Created without idling the main looper: the list reaches the UI thread only after the
		// 2 s delay has run out.
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch()).create().get();
		// Polls every 10 ms for up to 10 s until the splash marks its delay done.
		for (long end = System.currentTimeMillis() + 10000; !splash.splashDone && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		assertTrue(splash.splashDone);
		// The delay ran out before the list was handled, yet the area list still opens.
		assertFalse(splash.initialized);
		assertEquals(AREAS, texts(next(ActivityPreLogin.class)).subList(1, 3));

		// The separate group-list loader also opens the area list and then finishes.
		ActivityLoadGroupList loader = Robolectric.buildActivity(ActivityLoadGroupList.class).setup().get();
		assertEquals(AREAS, texts(next(ActivityPreLogin.class)).subList(1, 3));
		assertTrue(loader.isFinishing());
	}
}
