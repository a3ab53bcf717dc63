/*
 * Robolectric tests for the main menu and the screens it leads to: online and local menu states,
 * the upload badge, the update offer and package download, exit with logout, the settings
 * switches, the 3G tips, the save-path picker, moving finished downloads, feedback and help.
 * Nearly every test first logs in through loginIntent, which drives the group login screen against
 * the stub server and builds the menu from the intent it starts. Later steps read and write the
 * app's database through the activities' database fields. Because dialog presses reach their
 * listeners through the main looper, press idles the looper after each click. Tests that write
 * files set external storage to mounted first, and the TemporaryFolder rule gives each test real
 * folders on the host disk.
 */
package net.brasalia.ce.android.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brasalia.ce.android.mobile2.R;
import net.brasalia.course.android.Course;
import net.brasalia.course.android.CoursewareDownloadRecord;
import net.brasalia.course.android.CoursewareStudy;
import net.brasalia.course.android.UserSettingStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Main menu, update, exit, settings, save path, move data, feedback and help. */
public class MainJobsTest extends AppTestBase {
	/**
	 * A fresh host folder for each test, removed after it; it gives the picker and the move real
	 * directories.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String str(int id) {
		return app().getString(id);
	}

	static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Runs every task queued on the main looper now, such as dialog listeners and posted toasts.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a dialog button; the dialog hands the press to its listener through the looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** The progress dialog shown last. */
	static ProgressDialog progress() {
		// Searches from the newest backwards, so the latest progress dialog is found even when
		// alert dialogs were shown after it.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof ProgressDialog) {
				return (ProgressDialog) shown.get(i);
			}
		}
		throw new AssertionError("no progress dialog");
	}

	static String message(AlertDialog dialog) {
		// String.valueOf turns a missing message into "null" instead of throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Logs zhangsan in online on the group's login screen; gives the intent of the main menu. */
	static Intent loginIntent() {
		// Each call is a new online login against the stub server. It fails at once unless the
		// next started activity is the menu.
		Intent intent = new Intent(app(), ActivityGroupLogin.class).putExtra("group", group("HZKJ").toString());
		ActivityGroupLogin login = Robolectric.buildActivity(ActivityGroupLogin.class, intent).setup().get();
		login.usernameField.setText("zhangsan");
		login.passwordField.setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Intent main = nextIntent();
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		return main;
	}

	static ActivityMain login() {
		return Robolectric.buildActivity(ActivityMain.class, loginIntent()).setup().get();
	}

	static ActivityUserSetting settingsFrom(ActivityMain main) {
		main.findViewById(R.id.btn_setting).performClick();
		return next(ActivityUserSetting.class);
	}

	/** Opens my courses and waits for the synced list. */
	static ActivityMyCourses myCourses(ActivityMain main) {
		main.findViewById(R.id.btn_mycourses).performClick();
		ActivityMyCourses courses = next(ActivityMyCourses.class);
		// The adapter is set only once the course list has synced, so its presence marks the list
		// as ready.
		waitFor(() -> courses.courseListView.getExpandableListAdapter() != null);
		return courses;
	}

	/** Taps the first course and chooses an entry of its option list (0 play, 1 download). */
	static AlertDialog courseOption(ActivityMyCourses courses, int which) {
		ExpandableListView list = courses.courseListView;
		// Skips groups without courses until it finds one; the first child of that group is the
		// course tapped.
		int group = 0;
		while (list.getExpandableListAdapter().getChildrenCount(group) == 0) {
			group++;
		}
		// performItemClick needs a flat list position, so the packed child position is converted.
		// The row view is built from the adapter because the list may not have laid it out.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
		View row = list.getExpandableListAdapter().getChildView(group, 0, false, null, list);
		list.performItemClick(row, position, 0);
		// Choosing an entry of the option list leads to a new dialog, a tip or a confirmation,
		// which is what is returned.
		shadowOf(dialog()).clickOnItem(which);
		return dialog();
	}

	static String setting(SQLiteDatabase db, String key) {
		// Reads through UserSettingStore; a key never saved gives null.
		return new UserSettingStore(app(), db).getSetting(key);
	}

	static byte[] fetch(String url) throws Exception {
		// Fails unless the server answers 200, then returns the whole body so it can be compared
		// with a downloaded file.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void onlineLoginShowsMenuEntriesAndUploadBadge() {
		// The controller is kept so the test can pause and resume the menu later.
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, loginIntent()).setup();
		ActivityMain main = controller.get();
		assertEquals(group("HZKJ").optString("title"), text(main, R.id.title_text));
		int[] buttons = { R.id.btn_mycourses, R.id.btn_study_history, R.id.btn_qa_center, R.id.btn_download_manage, R.id.btn_announce };
		int[] icons = { R.id.ic_mycourses, R.id.ic_study_history, R.id.ic_qa_center, R.id.ic_download_manage, R.id.ic_announce };
		Class<?>[] screens = { ActivityMyCourses.class, ActivityStudyInfo.class, ActivityTopicList.class,
				ActivityDownloadManage.class, ActivityNewsList.class };
		// Each of the five entries shows the active icon and starts its own screen.
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(R.drawable.ic_main_item_indicator, image(main, icons[i]));
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextIntent().getComponent().getClassName());
		}

		View badge = main.findViewById(R.id.image_tip_upload);
		assertEquals(View.GONE, badge.getVisibility());
		// Study time as the player leaves it: the course of this user and seconds on its record.
		Course course = new Course(main.database);
		course.setOiid(100001L);
		course.setUserId(10001);
		course.setTrainingId(301);
		course.setFixRate(1.0);
		course.insert();
		CoursewareStudy study = new CoursewareStudy(main.database);
		study.setOiId(100001L);
		study.setCoursewareId(1);
		study.setStudySeconds(600);
		study.add();
		controller.pause().resume();
		assertEquals(View.VISIBLE, badge.getVisibility());
		// As the upload leaves it: nothing unsynced.
		study.zeroStudyTime(10001, 301);
		controller.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void localLoginOffersOnlineEntriesOnlyAfterLoggingInAgain() {
		// The local mode needs a stored online login to check against.
		login(); // stores the login that the local mode checks against
		Intent intent = new Intent(app(), ActivityGroupLogin.class).putExtra("group", group("HZKJ").toString());
		ActivityGroupLogin login = Robolectric.buildActivity(ActivityGroupLogin.class, intent).setup().get();
		login.usernameField.setText("zhangsan");
		login.passwordField.setText("123456");
		login.findViewById(R.id.btn_login_local).performClick();
		ActivityMain main = next(ActivityMain.class);

		// In local mode, study history and download management stay active.
		assertEquals(R.drawable.ic_main_item_indicator, image(main, R.id.ic_study_history));
		assertEquals(R.drawable.ic_main_item_indicator, image(main, R.id.ic_download_manage));
		int[][] entries = { { R.id.btn_mycourses, R.id.ic_mycourses }, { R.id.btn_qa_center, R.id.ic_qa_center },
				{ R.id.btn_announce, R.id.ic_announce } };
		// Each of the other three entries shows the disabled icon and opens a new dialog rather
		// than a screen. Its positive button restarts from the splash and closes the menu.
		for (int[] entry : entries) {
			assertEquals(R.drawable.ic_main_item_disabled, image(main, entry[1]));
			AlertDialog before = dialog();
			main.findViewById(entry[0]).performClick();
			assertTrue(dialog() != before && dialog().isShowing());
			assertEquals(str(R.string.tips_no_function_for_local), message(dialog()));
			assertNull(shadowOf(app()).getNextStartedActivity());
		}
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(ActivitySplash.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
		// Mounted storage lets the package be written under the app's external downloads folder.
		// The offer shows as soon as the menu starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityMain main = login();
		AlertDialog offer = dialog();
		assertEquals("发现新版本", String.valueOf(shadowOf(offer).getTitle()));
		assertTrue(message(offer), message(offer).startsWith("版本已升级至1.1.0\n1.1.0 版本更新："));

		press(offer, AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = progress();
		assertEquals("正在下载新版本，请稍候...", String.valueOf(shadowOf(progress).getMessage()));
		assertEquals(ProgressDialog.STYLE_HORIZONTAL, shadowOf(progress).getProgressStyle());
		// The package is saved as 1.1.0.apk and handed over as a VIEW intent with the
		// package-archive type and a file URI. Its bytes must equal what the login intent's
		// lasturl serves.
		Intent install = nextIntent();
		File apk = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.1.0.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(fetch(main.getIntent().getStringExtra("lasturl")), Files.readAllBytes(apk.toPath()));
		assertTrue(main.isFinishing());
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void cancelledUpdateIsNotOfferedAgain() {
		login();
		AlertDialog offer = dialog();
		// Declining shows a toast. Dialogs shown by the second login are checked from index shown
		// onward, and none may be the offer, so the declined version is not offered again.
		press(offer, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(offer.isShowing());
		assertEquals("该版本不再提醒升级，如需升级，请到官网直接下载升级。", ShadowToast.getTextOfLatestToast());
		int shown = ShadowDialog.getShownDialogs().size();
		login();
		for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
			assertFalse("发现新版本".equals(String.valueOf(shadowOf(d).getTitle())));
		}
	}

	/** The main menu of an app at version 1.9.0. */
	public static class MainAt190 extends ActivityMain {
		/**
		 * Built once on first call and reused; only the app_version string is replaced, so this
		 * menu reports version 1.9.0.
		 */
		Resources res;

		@Override
		public Resources getResources() {
			Resources r = super.getResources();
			return res != null ? res : (res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
				@Override
				public String getString(int id) {
					return id == R.string.app_version ? "1.9.0" : super.getString(id);
				}
			});
		}
	}

	@Test
	public void aDoubleDigitMinorVersionIsOfferedOverASingleDigitOne() {
		// The offer must appear, so versions cannot be compared character by character: as
		// strings, "1.10.0" sorts before "1.9.0".
		Robolectric.buildActivity(MainAt190.class, loginIntent().putExtra("lastversion", "1.10.0")).setup();
		assertTrue(message(dialog()), message(dialog()).startsWith("版本已升级至1.10.0\n"));
	}

	@Test
	public void exitAsksThenLogsOutAndRestarts() {
		ActivityMain main = login();
		String token = app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).getString("token", null);
		assertTrue(server.isTokenLive(token));

		// The first back press is declined, so the menu stays open.
		main.onBackPressed();
		assertEquals(str(R.string.tips_exit_application), message(dialog()));
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		// A download running, as DownloadTask is while it downloads: the app's task with its record.
		CEApplication application = (CEApplication) main.getApplication();
		CoursewareDownloadRecord record = new CoursewareDownloadRecord(app(), main.database);
		record.setCoursewareId(1);
		record.setFilePath(app().getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/1.mp4");
		record.setDownloadStatus(CoursewareDownloadRecord.STATUS_DOWNLOADING);
		record.setUrl("http://127.0.0.1:18651/media/cw/1.mp4");
		record.add();
		DownloadTask running = new DownloadTask(application);
		running.info = record;
		application.downloadTask = running;
		main.onBackPressed();
		assertEquals(str(R.string.tips_exit_application_with_downloading), message(dialog()));

		// restartApp() ends in System.exit: stop the process end at that boundary.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		// A condition that never turns true keeps the test waiting until the exit attempt throws;
		// the finally removes the manager whatever happens.
		String exit = null;
		System.setSecurityManager(noExit);
		try {
			press(dialog(), AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> false);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(null);
		}
		// A confirmed exit quits with status 0, logs the token out on the server, cancels the
		// running download and clears the application's task.
		assertEquals("exit 0", exit);
		assertTrue(main.isFinishing());
		assertFalse(server.isTokenLive(token));
		assertTrue(running.isCancelled());
		assertNull(application.downloadTask);
	}

	@Test
	public void settingsSwitchesShowAndStoreTheirValues() {
		ActivityMain main = login();
		ActivityUserSetting settings = settingsFrom(main);
		assertEquals("设置", text(settings, R.id.title_text));
		int[][] switches = { { R.id.layout_download3g, R.id.iv_download3g }, { R.id.layout_play3g, R.id.iv_play3g },
				{ R.id.layout_playenhanced, R.id.iv_playenhanced }, { R.id.layout_playtruecolor, R.id.iv_playtruecolor } };
		String[] keys = { "download3g", "play3g", "playenhanced", "playtruecolor" };
		// Tapping the row and tapping the icon both toggle the switch, storing "true" or "false".
		// Switches at even indices (download3g, playenhanced) end on, and the odd ones end off.
		for (int i = 0; i < keys.length; i++) {
			// never saved: off, and the first tap turns it on
			assertNull(setting(settings.database, keys[i]));
			assertEquals(R.drawable.switch_off, image(settings, switches[i][1]));
			settings.findViewById(switches[i][0]).performClick();
			assertEquals(R.drawable.switch_on, image(settings, switches[i][1]));
			assertEquals("true", setting(settings.database, keys[i]));
			settings.findViewById(switches[i][1]).performClick();
			assertEquals(R.drawable.switch_off, image(settings, switches[i][1]));
			assertEquals("false", setting(settings.database, keys[i]));
			if (i % 2 == 0) {
				settings.findViewById(switches[i][1]).performClick();
				assertEquals("true", setting(settings.database, keys[i]));
			}
		}
		settings.findViewById(R.id.btn_goback).performClick();
		assertTrue(settings.isFinishing());

		// A new settings screen reads the stored values back: on for indices 0 and 2, off for 1
		// and 3.
		ActivityUserSetting again = settingsFrom(main);
		for (int i = 0; i < keys.length; i++) {
			assertEquals(i % 2 == 0 ? R.drawable.switch_on : R.drawable.switch_off, image(again, switches[i][1]));
		}
	}

	@Test
	public void threeGTipsLeadToSettingsAndCoursesAndPlayerFollowThem() {
		ActivityMain main = login();
		ActivityMyCourses courses = myCourses(main);

		// Option 0 plays. With play3g off, a tip leads to settings, where play3g, enhanced and
		// true color are turned on.
		AlertDialog tip = courseOption(courses, 0);
		assertEquals(str(R.string.tips_3g_network_to_play_media_disabled), message(tip));
		press(tip, AlertDialog.BUTTON_POSITIVE);
		ActivityUserSetting settings = next(ActivityUserSetting.class);
		settings.findViewById(R.id.layout_play3g).performClick();
		settings.findViewById(R.id.layout_playenhanced).performClick();
		settings.findViewById(R.id.layout_playtruecolor).performClick();
		settings.findViewById(R.id.btn_goback).performClick();

		// Now a confirmation appears instead of the tip, and with true color on the player's
		// surface asks for RGBX_8888.
		AlertDialog confirm = courseOption(courses, 0);
		assertEquals(str(R.string.tips_3g_network_to_play_media), message(confirm));
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		ActivityCoursewarePlayVitamio player = next(ActivityCoursewarePlayVitamio.class);
		SurfaceView video = (SurfaceView) player.findViewById(R.id.course_study_videoview);
		ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) video.getHolder();
		assertEquals(PixelFormat.RGBX_8888, holder.getRequestedFormat());

		// Option 1 downloads; download3g is still off, so its tip leads to settings.
		AlertDialog downloadTip = courseOption(courses, 1);
		assertEquals(str(R.string.tips_3g_network_to_download_media_disabled), message(downloadTip));
		press(downloadTip, AlertDialog.BUTTON_POSITIVE);
		assertEquals(ActivityUserSetting.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void savePathPickerChoosesAFolderThatLaterDownloadsUse() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityMain main = login();
		ActivityUserSetting settings = settingsFrom(main);
		assertEquals("默认", text(settings, R.id.text_savepath));
		settings.findViewById(R.id.layout_savepath).performClick();
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		// The picker is started for a result with request code 1911. With no saved path it opens
		// at /mnt, where choose, up and new folder are all disabled.
		assertEquals(1911, request.requestCode);
		assertEquals(ActivitySelectSavePath.class.getName(), request.intent.getComponent().getClassName());

		// Nothing saved yet: the picker stays at its root, where choosing, up and new are off.
		ActivitySelectSavePath atRoot = Robolectric.buildActivity(ActivitySelectSavePath.class, request.intent).setup().get();
		assertEquals("/mnt", text(atRoot, R.id.text_current_folder));
		for (int id : new int[] { R.id.btn_select_folder, R.id.btn_up, R.id.btn_new_folder }) {
			assertFalse(atRoot.findViewById(id).isEnabled());
		}

		// The host has no /mnt to write in: open the picker at a folder, as it opens at a stored path.
		File base = temp.newFolder("sd");
		new File(base, "b").mkdir();
		new File(base, "a").mkdir();
		new File(base, ".hidden").mkdir();
		new File(base, "note.txt").createNewFile();
		Intent start = new Intent(request.intent).putExtra("savepath", base.getPath());
		ActivitySelectSavePath picker = Robolectric.buildActivity(ActivitySelectSavePath.class, start).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.list_folder);
		// Only visible folders are listed, sorted by name: "a" comes before "b" even though "b"
		// was made first, and ".hidden" and the text file are left out.
		assertEquals(Arrays.asList("a", "b"), texts(list));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(base.getPath() + "/a", text(picker, R.id.text_current_folder));
		picker.findViewById(R.id.btn_up).performClick();
		assertEquals(base.getPath(), text(picker, R.id.text_current_folder));

		// An empty name gives a toast and keeps the dialog open. A valid name creates the folder
		// and moves the picker into it.
		picker.findViewById(R.id.btn_new_folder).performClick();
		AlertDialog newFolder = dialog();
		EditText name = (EditText) newFolder.findViewById(R.id.folder_name);
		press(newFolder, AlertDialog.BUTTON_POSITIVE);
		idle();
		assertEquals("请输入目录名称", ShadowToast.getTextOfLatestToast());
		assertTrue(newFolder.isShowing());
		name.setText("课件");
		press(newFolder, AlertDialog.BUTTON_POSITIVE);
		idle();
		assertFalse(newFolder.isShowing());
		File chosen = new File(base, "课件");
		assertTrue(chosen.isDirectory());
		assertEquals(chosen.getPath(), text(picker, R.id.text_current_folder));

		// Choosing returns result code 1911 with the path. Fed back to settings, the path is
		// stored as savepath and shown.
		picker.findViewById(R.id.btn_select_folder).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(1911, shadowOf(picker).getResultCode());
		shadowOf(settings).receiveResult(request.intent, 1911, shadowOf(picker).getResultIntent());
		assertEquals(chosen.getPath(), setting(settings.database, "savepath"));
		assertEquals(chosen.getPath(), text(settings, R.id.text_savepath));

		// A later download over 3G goes into the chosen folder.
		settings.findViewById(R.id.layout_download3g).performClick();
		settings.findViewById(R.id.btn_goback).performClick();
		ActivityMyCourses courses = myCourses(main);
		AlertDialog confirm = courseOption(courses, 1);
		assertEquals(str(R.string.tips_3g_network_to_download_media), message(confirm));
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		CoursewareDownloadRecord records = new CoursewareDownloadRecord(app(), main.database);
		waitFor(() -> !records.getFinished().isEmpty());
		CoursewareDownloadRecord first = (CoursewareDownloadRecord) records.getFinished().get(0);
		assertEquals(chosen, first.getFile().getParentFile());
		assertTrue(first.getFile().length() > 0);
	}

	/** A finished download as DownloadTask leaves it: the record marked finished and its file. */
	static File finished(SQLiteDatabase db, int coursewareId, File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		Arrays.fill(data, (byte) coursewareId);
		Files.write(file.toPath(), data);
		CoursewareDownloadRecord record = new CoursewareDownloadRecord(app(), db);
		record.setCoursewareId(coursewareId);
		record.setQuality(0);
		record.setFilePath(file.getPath());
		record.setDownloadStatus(CoursewareDownloadRecord.STATUS_DOWNLOADING);
		record.setUrl("http://127.0.0.1/media/cw/" + coursewareId + ".mp4");
		record.add();
		record.markFinished();
		return file;
	}

	@Test
	public void moveDataMovesFinishedDownloadsIntoTheSavePath() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityMain main = login();
		File movies = app().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		File target = temp.newFolder("target");
		// Two finished files (3000 and 5000 bytes) lie in the movies folder and one already lies
		// in the target, which is set as savepath directly.
		File one = finished(main.database, 1, new File(movies, "1.mp4"), 3000);
		File two = finished(main.database, 2, new File(movies, "2.mp4"), 5000);
		finished(main.database, 3, new File(target, "3.mp4"), 1000);
		new UserSettingStore(app(), main.database).saveSetting("savepath", target.getPath());

		ActivityUserSetting settings = settingsFrom(main);
		assertEquals(target.getPath(), text(settings, R.id.text_savepath));
		settings.findViewById(R.id.layout_movedata).performClick();
		AlertDialog confirm = dialog();
		// Only the two files outside the target count: 8000 bytes, far under one megabyte, shows
		// as 0M.
		assertEquals("共有2个文件，0M数据需要移动。\n确认要移动到当前目录吗？", message(confirm));
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = progress();
		assertEquals("正在移动数据，请稍候...", String.valueOf(shadowOf(progress).getMessage()));
		waitFor(() -> !progress.isShowing());
		// After the move the old files are gone, all three records point into the target in id
		// order, and the 5000-byte file keeps its size.
		assertFalse(one.exists());
		assertFalse(two.exists());
		List<String> paths = new ArrayList<String>();
		for (Object o : new CoursewareDownloadRecord(app(), settings.database).getFinished()) {
			paths.add(((CoursewareDownloadRecord) o).getFilePath());
		}
		assertEquals(Arrays.asList(target + "/1.mp4", target + "/2.mp4", target + "/3.mp4"), paths);
		assertEquals(5000, new File(target, "2.mp4").length());

		// With everything already in place, a second move only shows a toast.
		settings.findViewById(R.id.layout_movedata).performClick();
		assertEquals("没有需要移动的数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackReachesTheServerOnlyWhenLongEnough() {
		ActivityMain main = login();
		ActivityUserSetting settings = settingsFrom(main);
		settings.findViewById(R.id.layout_feedback).performClick();
		ActivityFeedback feedback = next(ActivityFeedback.class);
		EditText content = (EditText) feedback.findViewById(R.id.feedback_content);

		// A single character is refused on the device, and nothing is sent.
		content.setText("好");
		feedback.findViewById(R.id.feedback_button_submit).performClick();
		assertEquals("请输入您的反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		// A longer text is sent; the screen closes after the server's answer, and the server holds
		// the exact text.
		content.setText("课件很清楚");
		feedback.findViewById(R.id.feedback_button_submit).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		assertEquals("课件很清楚", server.lastFeedback());
	}

	@Test
	public void helpLoadsTheServersPageAndClosesTheSpinner() throws Exception {
		ActivityMain main = login();
		main.findViewById(R.id.btn_help).performClick();
		ActivityHelp help = next(ActivityHelp.class);
		// The spinner shows while the page loads, and the web view is asked for the api_url_help
		// address, which the stub server serves.
		ProgressDialog spinner = help.progressDialog;
		assertTrue(spinner.isShowing());
		WebView page = (WebView) help.findViewById(R.id.wv_help_content);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(str(R.string.api_url_help), url);
		assertTrue(new String(fetch(url), "UTF-8").contains("使用帮助"));
		// The page has loaded: the host's web view tells the app's client.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertFalse(spinner.isShowing());
	}

	@Test
	public void mainWithoutLoginGoesBackToSplash() {
		// Started with no login intent, the menu shows a toast, returns to the splash and
		// finishes.
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertEquals("您当前登录信息已丢失，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(ActivitySplash.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void failedUpdateAndRejectedFeedbackShowTheirErrors() {
		// An update whose package the server does not have.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// lasturl points at a package the server does not have. The failure shows as a toast with
		// the failure prefix, the progress dialog closes and the menu stays open.
		Intent intent = loginIntent().putExtra("lasturl", "http://127.0.0.1:18651/media/app/missing.apk");
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		workerEnds(ApkDownloadThread.class, () -> press(dialog(), AlertDialog.BUTTON_POSITIVE));
		ProgressDialog progress = progress();
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("升级失败："));
		waitFor(() -> !progress.isShowing());
		assertFalse(main.isFinishing());

		// A text the app lets through but the server refuses: its reason shows, the screen stays.
		Intent open = new Intent(app(), ActivityFeedback.class);
		ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, open).setup().get();
		((EditText) feedback.findViewById(R.id.feedback_content)).setText(" 好");
		workerEnds(FeedbackSubmitThread.class, () -> feedback.findViewById(R.id.feedback_button_submit).performClick());
		assertEquals("反馈内容至少2个字", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertNull(server.lastFeedback());
	}
}
