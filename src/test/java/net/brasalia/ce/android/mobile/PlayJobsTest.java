/*
 * Drives the app through its screens under Robolectric against a stub platform server and checks
 * the results in views, toasts, dialogs, notifications, files and the app's SQLite tables. Most
 * tests start with openMyCourses, which turns Wi-Fi on, logs in, keeps the main menu in the main
 * field and returns the course list. From there, choose opens the function chooser on a courseware
 * row, and started builds the activity that the chooser launched. The players are checked for
 * streaming, controls, study seconds, wrap-around, exit, resume and errors. The download queue,
 * the download manager and cancelling are checked through cw_download rows and the files on disk.
 * StallingServer holds a download part-way through until the test releases permits; a test that
 * creates one stores it in stalling so that releaseStalls closes it.
 */
package net.brasalia.ce.android.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

import net.brasalia.ce.android.mobile2.R;
import net.brasalia.course.android.Courseware;
import net.brasalia.course.android.UserSettingStore;
import net.brasalia.crypto.DesCipher;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import stubserver.PlatformServer;

/** Players, downloads and the download manager, driven through the app's screens. */
public class PlayJobsTest extends AppTestBase {

	/**
	 * Set by openMyCourses and used afterwards to reach the download manager, so a test must call
	 * openMyCourses before clicking through main.
	 */
	ActivityMain main;
	/**
	 * Only the cancelling test sets this; it stays null otherwise, which is why releaseStalls
	 * checks it.
	 */
	StallingServer stalling;

	/**
	 * Closing releases the server's permits and its socket, so connection threads still blocked
	 * mid-body can finish and the accept loop ends before the next test.
	 */
	@After
	public void releaseStalls() throws Exception {
		if (stalling != null) {
			stalling.close();
		}
	}

	/**
	 * Resolves a resource through the test application, so assertions compare against the same
	 * localized text the app shows.
	 */
	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String cwUrl(int id) {
		return "http://127.0.0.1:" + PlatformServer.PORT + "/media/cw/" + id + ".mp4";
	}

	/** Wi-Fi on (the host's part), then login as zhangsan and open my courses from the main menu. */
	ActivityMyCourses openMyCourses() {
		// The shadow connectivity manager is made to report a connected Wi-Fi network, so any
		// connectivity check the app makes during login, playing or downloading sees Wi-Fi.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The login screen gets its group as the string form of what group("HZKJ") returns.
		Intent login = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupLogin.class)
				.putExtra("group", group("HZKJ").toString());
		Activity a = Robolectric.buildActivity(ActivityGroupLogin.class, login).setup().get();
		((EditText) a.findViewById(R.id.login_username)).setText("zhangsan");
		((EditText) a.findViewById(R.id.login_userpassword)).setText("123456");
		a.findViewById(R.id.btn_login).performClick();
		// Kept in the field because later steps click the download-manager button on this same
		// main menu.
		main = next(ActivityMain.class);
		main.findViewById(R.id.btn_mycourses).performClick();
		ActivityMyCourses mc = next(ActivityMyCourses.class);
		// The course list gets its adapter after the activity is shown, so the helper waits for
		// it; callers can then read rows and tap children.
		waitFor(() -> mc.courseListView.getExpandableListAdapter() != null);
		return mc;
	}

	/** Taps a child row of an expandable list and returns the function chooser it opens. */
	static AlertDialog tapChild(ExpandableListView lv, int group, int child) {
		// performItemClick needs a row view, a flat position and an id. getFlatListPosition turns
		// the packed (group, child) pair into the list index, and the id is taken from the
		// adapter's child id.
		View row = lv.getExpandableListAdapter().getChildView(group, child, false, null, lv);
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		lv.performItemClick(row, flat, lv.getExpandableListAdapter().getChildId(group, child));
		// The title check confirms that the tap opened the function chooser and not some other
		// dialog.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.title_courseware_select_function), shadowOf(chooser).getTitle().toString());
		return chooser;
	}

	/** Taps a course in my courses and picks an item: 0 play, 1 download. */
	static void choose(ActivityMyCourses mc, int group, int child, int item) {
		// clickOnItem selects by position in the chooser's item list.
		shadowOf(tapChild(mc.courseListView, group, child)).clickOnItem(item);
		waitFor(() -> true);
	}

	/** The next started activity, with its controller so that a test can destroy it as the system does. */
	static <T extends Activity> ActivityController<T> started(Class<T> type) {
		// The click that came before must have started an activity. Checking the class name first
		// gives a clear failure if another screen opened, and returning the controller lets the
		// test drive pause, stop and destroy.
		Intent intent = nextIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Flattens a query result to text: the columns of a row are joined by commas and the rows by
	 * semicolons. For example, rows (1,2) and (3,4) give "1,2;3,4", and no rows give "", which the
	 * tests use to check for an empty table.
	 */
	static String q(SQLiteDatabase db, String sql, String... args) {
		List<String> rows = new ArrayList<String>();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				List<String> row = new ArrayList<String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.add(c.getString(i));
				}
				rows.add(String.join(",", row));
			}
		}
		return String.join(";", rows);
	}

	/**
	 * parseInt fails if the courseware has no cw_study row or more than one, because q then
	 * returns "" or a semicolon-joined string.
	 */
	static int studySeconds(SQLiteDatabase db, int cwid) {
		return Integer.parseInt(q(db, "select studyseconds from cw_study where coursewareid=" + cwid));
	}

	/** Checks over a few seconds of playing that the study time grows by one per second, not more. */
	static void assertOneTickPerSecond(IntSupplier seconds) {
		// Samples the counter, waits more than 2.5 s of wall time, and allows between one tick and
		// elapsed seconds plus one. For example, 2600 ms allows 1 to 3 ticks. Extra tickers, such
		// as several repeated preparations could start, would exceed the upper bound.
		waitFor(() -> true);
		int s0 = seconds.getAsInt();
		long t0 = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - t0 > 2500);
		int ticks = seconds.getAsInt() - s0;
		long elapsed = System.currentTimeMillis() - t0;
		assertTrue("ticks " + ticks + " in " + elapsed + " ms", ticks >= 1 && ticks <= elapsed / 1000 + 1);
	}

	/**
	 * Coordinates (10,10) fall inside the view; in these tests one down event toggles the player's
	 * controls.
	 */
	static void tap(View v) {
		// The listener does not take the touch, so the view sees only the down event of a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/** The host's part of the standard player: android's VideoView prepares the media and reports it. */
	static MediaPlayer prepared(ActivityCoursewarePlay p, int duration) throws Exception {
		// The shadow VideoView does not prepare anything itself. This helper registers media info
		// for the view's source and prepares a shadow MediaPlayer for it. It then sets the view's
		// duration and calls the activity's prepared listener, as the platform would. The source
		// is the URI when streaming and the path when playing a local file.
		ShadowVideoView v = shadowOf(p.videoView);
		String source = v.getVideoURIString() != null ? v.getVideoURIString() : v.getVideoPath();
		// The shadow player needs media info registered for a source before setDataSource, so this
		// must come first.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(duration, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(source);
		mp.prepare();
		v.setDuration(duration);
		v.getOnPreparedListener().onPrepared(mp);
		waitFor(() -> true);
		return mp;
	}

	/**
	 * Registers a duration for a courseware URL ahead of time; the enhanced player opens the URL
	 * itself, so it cannot go through prepared.
	 */
	static void media(int cwid, int duration) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cwUrl(cwid)), new ShadowMediaPlayer.MediaInfo(duration, 0));
	}

	/**
	 * Reads the bytes the stub server serves for a courseware; downloaded files are checked
	 * against these.
	 */
	static byte[] serverFile(int cwid) throws Exception {
		try (InputStream in = new URL(cwUrl(cwid)).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * The download tests call this first, so that external storage reports as mounted.
	 */
	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The default download directory; finished files appear here as <id>.mp4 unless a save path is
	 * set.
	 */
	static File movies() {
		return RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
	}

	/**
	 * Status 2 is what the tests assert for finished records. The count is compared as text
	 * because q returns a string, for example "3".
	 */
	static void waitFinished(SQLiteDatabase db, int count) {
		waitFor(() -> q(db, "select count(*) from cw_download where downloadstatus=2").equals("" + count));
	}

	/**
	 * Assumes the latest dialog is a ProgressDialog; the cast fails if a different dialog was
	 * shown last.
	 */
	static String progressMessage() {
		return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void standardPlayerStreamsShowsControlsCountsStudyWrapsEndsAndResumes() throws Exception {
		ActivityMyCourses mc = openMyCourses();
		// Group 1, child 0, item 0 plays the first course of the second year group, whose three
		// coursewares have ids 1 to 3.
		choose(mc, 1, 0, 0);
		ActivityController<ActivityCoursewarePlay> c = started(ActivityCoursewarePlay.class);
		ActivityCoursewarePlay p = c.get();
		ShadowVideoView v = shadowOf(p.videoView);
		// The standard player streams from the stub server's URL rather than from a local file.
		assertEquals(cwUrl(1), v.getVideoURIString());
		assertEquals(str(R.string.progressdialog_processing_networkmedia_tips), progressMessage());

		// A 300000 ms duration is shown as 5'00'', and the seek bar's maximum is set to the
		// duration in milliseconds.
		prepared(p, 300000);
		assertFalse(p.progressDialog.isShowing());
		assertEquals(List.of("0'00''", "5'00''", "企业会计准则解读 [1/3]"), texts(p.controllerView));
		assertEquals("第一讲 准则体系概述", p.titleNameView.getText().toString());
		assertEquals(300000, p.seekBar.getMax());
		assertTrue(p.controllerView.isShown() && p.titleView.isShown());
		// Each tap toggles the controller: the first hides it and the second shows it again.
		tap(p.videoView);
		assertFalse(p.controllerView.isShown());
		tap(p.videoView);
		assertTrue(p.controllerView.isShown());

		// The video has played to 40 s; each second is stored with the position and the date.
		p.videoView.seekTo(40000);
		waitFor(() -> q(p.database, "select lastposition from cw_study where coursewareid=1").equals("40000")
				&& studySeconds(p.database, 1) >= 1);
		assertTrue(Long.parseLong(q(p.database, "select lastdate from cw_study where coursewareid=1")) > 0);

		// Next from item 1 goes to item 2. Previous twice from item 2 goes to item 1 and then
		// wraps to item 3. Next from item 3 wraps back to item 1. Each switch needs prepared again
		// with that item's duration.
		p.nextButton.performClick();
		assertEquals(cwUrl(2), v.getVideoURIString());
		prepared(p, 200000);
		assertEquals("企业会计准则解读 [2/3]", p.fileNameView.getText().toString());
		assertEquals("第二讲 收入准则", p.titleNameView.getText().toString());
		p.previousButton.performClick();
		p.previousButton.performClick();
		assertEquals(cwUrl(3), v.getVideoURIString());
		prepared(p, 100000);
		assertEquals("企业会计准则解读 [3/3]", p.fileNameView.getText().toString());
		p.nextButton.performClick();
		assertEquals(cwUrl(1), v.getVideoURIString());
		prepared(p, 300000);
		// Four preparations so far: still one tick per second.
		assertOneTickPerSecond(() -> studySeconds(p.database, 1));

		// The first back press only shows the hint toast; the second finishes the activity.
		p.onBackPressed();
		assertEquals(str(R.string.tips_mediaplayer_touch_more_to_goback), ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		p.onBackPressed();
		assertTrue(p.isFinishing());
		// Destroys through the controller, as the system would, before the same course is opened
		// again to check resuming.
		c.pause().stop().destroy();

		choose(mc, 1, 0, 0);
		ActivityCoursewarePlay p2 = started(ActivityCoursewarePlay.class).get();
		ShadowVideoView v2 = shadowOf(p2.videoView);
		assertEquals(cwUrl(1), v2.getVideoURIString());
		// Reopening courseware 1 seeks to the stored lastposition of 40000 and shows the hint.
		MediaPlayer mp = prepared(p2, 300000);
		assertEquals(str(R.string.tips_seeked_to_last_position), ShadowToast.getTextOfLatestToast());
		assertEquals(40000, p2.videoView.getCurrentPosition());
		// The same MediaPlayer is passed each time; only the listener's reaction is checked.
		// Completing item 1 plays item 2, completing item 2 plays item 3, and completing the last
		// item finishes the player instead of wrapping.
		v2.getOnCompletionListener().onCompletion(mp);
		assertEquals(str(R.string.tips_mediaplayer_auto_play_next), ShadowToast.getTextOfLatestToast());
		assertEquals(cwUrl(2), v2.getVideoURIString());
		v2.getOnCompletionListener().onCompletion(mp);
		assertEquals(cwUrl(3), v2.getVideoURIString());
		assertFalse(p2.isFinishing());
		v2.getOnCompletionListener().onCompletion(mp);
		assertTrue(p2.isFinishing());
	}

	@Test
	public void enhancedPlayerStreamsThroughVitamioCountsStudyWrapsEndsAndResumes() throws Exception {
		ActivityMyCourses mc = openMyCourses();
		// With this setting saved, the chooser's play item opens the enhanced player activity.
		mc.settings.saveSetting(UserSettingStore.playEnhanced, "true");
		// Durations of 300000, 200000 and 100000 ms display as 5'00'', 3'20'' and 1'40''.
		media(1, 300000);
		media(2, 200000);
		media(3, 100000);
		choose(mc, 1, 0, 0);
		ActivityController<ActivityCoursewarePlayVitamio> c = started(ActivityCoursewarePlayVitamio.class);
		ActivityCoursewarePlayVitamio p = c.get();
		assertEquals(str(R.string.progressdialog_processing_networkmedia_tips), progressMessage());
		waitFor(() -> !p.loadingDialog.isShowing());
		// The duration registered for the first courseware's URL shows that this URL streams.
		assertEquals(List.of("0'00''", "5'00''", "企业会计准则解读 [1/3]"), texts(p.controllerView));
		assertEquals("第一讲 准则体系概述", p.paraNameView.getText().toString());
		assertEquals(300000, p.seekBar.getMax());
		assertTrue(p.controllerView.isShown() && p.titleView.isShown());
		tap(p.videoView);
		assertFalse(p.controllerView.isShown());
		tap(p.videoView);
		assertTrue(p.controllerView.isShown());

		// Idling the main looper for 40 s advances the shadow player's position. The check allows
		// lastposition to be 40000 or more, because the idle steps can overshoot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		waitFor(() -> Long.parseLong(q(p.database, "select lastposition from cw_study where coursewareid=1")) >= 40000
				&& studySeconds(p.database, 1) >= 1);
		assertTrue(Long.parseLong(q(p.database, "select lastdate from cw_study where coursewareid=1")) > 0);

		p.nextButton.performClick();
		waitFor(() -> p.fileNameView.getText().toString().equals("企业会计准则解读 [2/3]"));
		assertEquals("3'20''", p.totalTimeView.getText().toString());
		assertEquals("第二讲 收入准则", p.paraNameView.getText().toString());
		p.previousButton.performClick();
		p.previousButton.performClick();
		waitFor(() -> p.fileNameView.getText().toString().equals("企业会计准则解读 [3/3]"));
		assertEquals("1'40''", p.totalTimeView.getText().toString());
		p.nextButton.performClick();
		waitFor(() -> p.fileNameView.getText().toString().equals("企业会计准则解读 [1/3]"));
		assertOneTickPerSecond(() -> studySeconds(p.database, 1));

		// This player exits through its go-back button, which also needs two presses.
		p.goBackButton.performClick();
		assertEquals(str(R.string.tips_mediaplayer_touch_more_to_goback), ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		p.goBackButton.performClick();
		assertTrue(p.isFinishing());
		c.pause().stop().destroy();

		choose(mc, 1, 0, 0);
		ActivityCoursewarePlayVitamio p2 = started(ActivityCoursewarePlayVitamio.class).get();
		waitFor(() -> !p2.loadingDialog.isShowing());
		assertEquals("5'00''", p2.totalTimeView.getText().toString());
		assertEquals(str(R.string.tips_seeked_to_last_position), ShadowToast.getTextOfLatestToast());
		assertTrue(p2.videoView.getCurrentPosition() >= 40000);
		// For each remaining item, idling for the time left plus 10 ms lets playback complete,
		// which shows the auto-next toast and loads the next title. After [3/3], one more
		// completion finishes the activity.
		for (String next : new String[] { "[2/3]", "[3/3]" }) {
			shadowOf(Looper.getMainLooper()).idleFor(
					Duration.ofMillis(p2.videoView.getDuration() - p2.videoView.getCurrentPosition() + 10));
			assertTrue(ShadowToast.showedToast(str(R.string.tips_mediaplayer_auto_play_next)));
			waitFor(() -> p2.fileNameView.getText().toString().endsWith(next));
		}
		assertFalse(p2.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(p2.videoView.getDuration() - p2.videoView.getCurrentPosition() + 10));
		assertTrue(p2.isFinishing());
	}

	@Test
	public void downloadsRunTheQueueIntoMoviesOrTheSavePathKeepTheKeyAndResume() throws Exception {
		mountStorage();
		ActivityMyCourses mc = openMyCourses();
		// Item 1 downloads all three coursewares of the course. The queue runs them in turn until
		// three records reach status 2.
		choose(mc, 1, 0, 1);
		assertTrue(ShadowToast.showedToast(str(R.string.tips_course_downloading)));
		waitFinished(mc.db, 3);
		String[] titles = { "第一讲 准则体系概述", "第二讲 收入准则", "第三讲 租赁准则" };
		// Indexed by courseware id 1 to 3, so slot 0 stays unused.
		byte[][] keys = new byte[4][];
		for (int id = 1; id <= 3; id++) {
			byte[] server = serverFile(id);
			File file = new File(movies(), id + ".mp4");
			// Expected columns: id, status 2, the server's byte count, the path under movies, then
			// an empty url.
			assertEquals(id + ",2," + server.length + "," + file.getPath() + ",",
					q(mc.db, "select coursewareid,downloadstatus,filesize,filepath,url from cw_download where coursewareid=" + id));
			assertFalse(new File(file.getPath() + ".tmp").exists());
			// The first chunk is kept encrypted in the record and zeroed in the file.
			keys[id] = Base64.decode(DesCipher.decrypt(
					q(mc.db, "select downloadkey from cw_download where coursewareid=" + id)), Base64.DEFAULT);
			// The key holds 1 to 1024 bytes and equals the server file's prefix. The file equals
			// the server bytes with that prefix zeroed; for example, a 1024-byte key leaves bytes
			// 0 to 1023 as zero.
			assertTrue(keys[id].length > 0 && keys[id].length <= 1024);
			assertArrayEquals(Arrays.copyOf(server, keys[id].length), keys[id]);
			byte[] expected = server.clone();
			Arrays.fill(expected, 0, keys[id].length, (byte) 0);
			assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
			assertTrue(ShadowToast.showedToast("企业会计准则解读（" + titles[id - 1] + "）下载完成！\n请到本地课程中查看。"));
		}
		// No download notification remains once every item has finished.
		assertTrue(shadowOf((NotificationManager) mc.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

		// An interrupted download: the record still downloading, its .tmp holding the first 2 KB.
		mc.db.execSQL("update cw_download set downloadstatus=1,url=? where coursewareid=1", new Object[] { cwUrl(1) });
		// The final file is removed, so only the .tmp file can be resumed.
		File first = new File(movies(), "1.mp4");
		assertTrue(first.delete());
		// The partial file's key-sized prefix stays zero and the rest is 0x55, which differs from
		// the server's bytes. This lets the check below tell kept bytes from re-downloaded ones.
		byte[] partial = new byte[2048];
		Arrays.fill(partial, keys[1].length, partial.length, (byte) 0x55);
		Files.write(new File(first.getPath() + ".tmp").toPath(), partial);

		// New downloads go to this save path, while the resumed record keeps its path under
		// movies.
		File saveDir = new File(Environment.getExternalStorageDirectory(), "ce-videos");
		assertTrue(saveDir.mkdirs());
		mc.settings.saveSetting(UserSettingStore.savePath, saveDir.getPath());
		// Adds coursewares 4 and 5. The five finished records are then 1 (resumed), 2, 3, 4 and 5.
		choose(mc, 1, 1, 1);
		waitFinished(mc.db, 5);
		// Resumed first, from byte 2048: the bytes already on disk stay.
		byte[] server = serverFile(1);
		byte[] expected = server.clone();
		System.arraycopy(partial, 0, expected, 0, partial.length);
		assertArrayEquals(expected, Files.readAllBytes(first.toPath()));
		assertEquals("2," + server.length, q(mc.db, "select downloadstatus,filesize from cw_download where coursewareid=1"));
		// The save-path files are checked by length only.
		for (int id = 4; id <= 5; id++) {
			assertEquals(serverFile(id).length, new File(saveDir, id + ".mp4").length());
		}
	}

	@Test
	public void downloadManagerListsRefreshesPlaysLocallyDeletesAfterConfirmAndCloses() throws Exception {
		mountStorage();
		// ShadowStatFs uses 4096-byte blocks, so 262144 blocks give 1,024M in total and 131072
		// available blocks give 512M; 65536 blocks later give 256M.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
		ActivityMyCourses mc = openMyCourses();
		choose(mc, 1, 0, 1);
		choose(mc, 2, 0, 1);
		// Three coursewares from the first download and one from the other group give four
		// finished records.
		waitFinished(mc.db, 4);
		main.findViewById(R.id.btn_download_manage).performClick();
		ActivityDownloadManage dm = next(ActivityDownloadManage.class);
		// With nothing in progress, the downloading list is hidden.
		assertEquals(View.GONE, dm.downloadingList.getVisibility());
		assertEquals(List.of("2024年度会计人员继续教育", " 企业会计准则解读|0M", "2023年度会计人员继续教育", " 会计法规更新|0M"),
				rows(dm.downloadedList));
		assertEquals("存储总空间：1,024M，剩余空间：512M", dm.storageStatView.getText().toString());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 65536);
		dm.findViewById(R.id.btn_refresh).performClick();
		assertEquals("存储总空间：1,024M，剩余空间：256M", dm.storageStatView.getText().toString());

		// Play now: the local file, with its first chunk written back from the key.
		shadowOf(tapChild(dm.downloadedList, 0, 0)).clickOnItem(0);
		ActivityController<ActivityCoursewarePlay> c = started(ActivityCoursewarePlay.class);
		File file = new File(movies(), "1.mp4");
		assertEquals(file.getPath(), shadowOf(c.get().videoView).getVideoPath());
		assertEquals(str(R.string.progressdialog_processing_localmedia_tips), progressMessage());
		assertArrayEquals(serverFile(1), Files.readAllBytes(file.toPath()));
		c.pause().stop().destroy();
		assertEquals(0, Files.readAllBytes(file.toPath())[0]);

		// Item 1 asks for confirmation. The positive button removes the course's rows, its record
		// and its file, leaving only courseware 9.
		shadowOf(tapChild(dm.downloadedList, 0, 0)).clickOnItem(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.tips_confirm_delete_downloaded_media), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(List.of("2023年度会计人员继续教育", " 会计法规更新|0M"), rows(dm.downloadedList));
		assertEquals("9", q(dm.database, "select coursewareid from cw_download"));
		assertFalse(file.exists());

		// A later delete asks again; cancel keeps the course.
		shadowOf(tapChild(dm.downloadedList, 0, 0)).clickOnItem(1);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog is built for each delete request rather than the first one being reused.
		assertNotSame(confirm, again);
		assertEquals(str(R.string.tips_confirm_delete_downloaded_media), String.valueOf(shadowOf(again).getMessage()));
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertEquals("9", q(dm.database, "select coursewareid from cw_download"));

		dm.findViewById(R.id.btn_goback).performClick();
		assertTrue(dm.isFinishing());
	}

	@Test
	public void downloadingItemShowsProgressCanBeCancelledAndTheQueueGoesOn() throws Exception {
		mountStorage();
		// Created before the download starts and stored in the field so that releaseStalls closes
		// it.
		stalling = new StallingServer();
		ActivityMyCourses mc = openMyCourses();
		// Points both coursewares of this course, ids 4 and 5, at the stalling server. The cast is
		// needed because getCoursewares returns untyped elements.
		for (Object o : mc.courses.get(1).getCourse(1).getCoursewares()) {
			Courseware cw = (Courseware) o;
			cw.setMp4Url(stalling.url(cw.getCoursewareId()));
		}
		choose(mc, 1, 1, 1);
		// Status 1 marks the download of courseware 4 as running; the server has sent only the
		// first 2048 bytes.
		waitFor(() -> "1".equals(q(mc.db, "select downloadstatus from cw_download where coursewareid=4")));
		NotificationManager nm = (NotificationManager) mc.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is keyed by courseware id 4, and its content intent opens the download
		// manager.
		Notification n = shadowOf(nm).getNotification(4);
		assertEquals("管理会计基础-管理会计概念框架", n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("正在下载..."));
		assertEquals(ActivityDownloadManage.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		main.findViewById(R.id.btn_download_manage).performClick();
		ActivityDownloadManage dm = next(ActivityDownloadManage.class);
		ListView list = dm.downloadingList;
		// Each queued item shows its title and a percentage. 2048 of 1000000 bytes still rounds to
		// 0%.
		assertEquals(List.of("管理会计基础（管理会计概念框架）", "0%", "管理会计基础（全面预算管理）", "0%"), texts(list));
		// One permit lets the server send up to byte 402048, about 40%, which the two-digit
		// pattern accepts.
		stalling.go.release();
		// RefreshTask brings the new percentage within its 2 s period.
		waitFor(() -> !texts(list).get(1).equals("0%"));
		assertTrue(texts(list).get(1).matches("[1-9][0-9]%"));
		// Cancelled while it waits for more data.
		CEApplication app = (CEApplication) mc.getApplication();
		// Waiting for exactly 402048 bytes means the cancel below happens while the server is
		// blocked on its second permit.
		waitFor(() -> app.downloadTask.info.getDownloadedBytes() == 402048);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// The permit lets the server write again, so the download's pending read returns and the
		// cancelled download can end with its toast.
		stalling.go.release();
		waitFor(() -> ShadowToast.showedToast(str(R.string.error_downloading_canceled)));
		assertNull(shadowOf(nm).getNotification(4));
		// The next one downloads.
		waitFor(() -> stalling.connections.get() == 2
				&& "1".equals(q(mc.db, "select downloadstatus from cw_download where coursewareid=5")));
		dm.findViewById(R.id.btn_refresh).performClick();
		assertEquals(List.of("管理会计基础（全面预算管理）", "0%"), texts(list));

		// The running one can be cancelled too.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		int toasts = ShadowToast.shownToastCount();
		// Five permits are more than the two waits a connection can make, so the server is not
		// left blocked. The cancel ends with an empty table, no file and no running task.
		stalling.go.release(5);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(str(R.string.error_downloading_canceled), ShadowToast.getTextOfLatestToast());
		assertEquals("", q(mc.db, "select coursewareid from cw_download"));
		assertFalse(new File(movies(), "5.mp4").exists());
		assertNull(app.downloadTask);
	}

	@Test
	public void playersShowTheErrorDialogAndCloseOnOkAndRejectABadCourse() throws Exception {
		ActivityMyCourses mc = openMyCourses();
		// Group 2, child 0 is the course whose only remaining courseware, id 9, the manager test
		// also keeps.
		choose(mc, 2, 0, 0);
		ActivityCoursewarePlay p = started(ActivityCoursewarePlay.class).get();
		// Calls the error listener directly; the dialog's message comes from the resource for the
		// MEDIA_ERROR_IO extra.
		shadowOf(p.videoView).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN,
				MediaPlayer.MEDIA_ERROR_IO);
		okOnError(str(R.string.error_MEDIA_ERROR_IO));
		assertTrue(p.isFinishing());

		// The enhanced player hears of a source that cannot be opened from its renderer.
		mc.settings.saveSetting(UserSettingStore.playEnhanced, "true");
		// The registered exception makes the shadow player fail to open courseware 9, so the
		// enhanced player shows its own fixed error text.
		ShadowMediaPlayer.addException(DataSource.toDataSource(cwUrl(9)), new IOException("unreachable"));
		choose(mc, 2, 0, 0);
		ActivityCoursewarePlayVitamio vit = started(ActivityCoursewarePlayVitamio.class).get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "错误".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		okOnError("无法播放视频");
		assertTrue(vit.isFinishing());

		// A course extra holding only a course code is rejected with a toast, and the activity
		// finishes.
		Intent bad = new Intent(mc, ActivityCoursewarePlay.class).putExtra("course", "{\"coursecode\":\"K2401\"}");
		Activity rejected = Robolectric.buildActivity(ActivityCoursewarePlay.class, bad).setup().get();
		assertEquals(str(R.string.error_invalid_parameter), ShadowToast.getTextOfLatestToast());
		assertTrue(rejected.isFinishing());
	}

	/**
	 * Checks the latest dialog's error title and message, then presses OK.
	 */
	static void okOnError(String message) {
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("错误", String.valueOf(shadowOf(error).getTitle()));
		assertEquals(message, String.valueOf(shadowOf(error).getMessage()));
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/**
	 * A video host that sends 2 KB, then waits for a permit, sends 400 KB, waits again and sends the
	 * rest of 1 MB: a download that is still running while the test looks at it.
	 */
	static class StallingServer {
		/**
		 * Port 0 lets the system pick a free port, which url reads back.
		 */
		final ServerSocket socket = new ServerSocket(0);
		/**
		 * Starts with no permits and is shared by every connection, so each release lets one
		 * waiting write go ahead, on any connection.
		 */
		final Semaphore go = new Semaphore(0);
		/**
		 * Counts accepted sockets; the cancelling test uses it to see that the next download has
		 * connected.
		 */
		final AtomicInteger connections = new AtomicInteger();

		StallingServer() throws Exception {
			// The accept loop ends when close makes accept throw. The thread is a daemon so that
			// it cannot keep the JVM running.
			Thread t = new Thread(() -> {
				while (!socket.isClosed()) {
					try {
						Socket s = socket.accept();
						connections.incrementAndGet();
						// Each connection gets its own thread, so a stalled body does not stop new
						// connections from being accepted.
						new Thread(() -> serve(s)).start();
					} catch (Exception e) {
						return;
					}
				}
			});
			t.setDaemon(true);
			t.start();
		}

		String url(int id) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/" + id + ".mp4";
		}

		void serve(Socket s) {
			try (Socket c = s) {
				InputStream in = c.getInputStream();
				int matched = 0;
				// Reads until the blank line that ends the request headers; matched counts how
				// much of CRLF CRLF has been seen. A wrong byte resets the count to 1 if it is CR,
				// else to 0. For example, "\r\n\r" followed by "x" gives 0. The request path is
				// ignored, so every id gets the same body.
				while (matched < 4) {
					int b = in.read();
					if (b < 0) {
						return;
					}
					matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
				}
				OutputStream out = c.getOutputStream();
				// Content-Length is 1000000, the body's size, so the client knows the full length
				// before the stalls.
				out.write("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: 1000000\r\nConnection: close\r\n\r\n".getBytes());
				byte[] body = new byte[1000000];
				Arrays.fill(body, (byte) 7);
				// Writes up to byte 2048 at once, then waits for a permit before each of the two
				// later segments, ending at 402048 and 1000000, so each connection consumes two
				// permits.
				int[] stops = { 2048, 402048, 1000000 };
				int from = 0;
				for (int i = 0; i < stops.length; i++) {
					if (i > 0) {
						go.acquire();
					}
					out.write(body, from, stops[i] - from);
					out.flush();
					from = stops[i];
				}
			} catch (Exception e) {
				// the client went away
			}
		}

		/**
		 * Releases enough permits for any blocked writers to finish, then closes the socket to end
		 * the accept loop.
		 */
		void close() throws Exception {
			go.release(100);
			socket.close();
		}
	}
}
