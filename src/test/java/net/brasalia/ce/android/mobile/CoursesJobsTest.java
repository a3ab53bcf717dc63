/*
 * Drives the course screens end to end against the stub server: logging in through group login,
 * syncing my courses into the local database, opening each course function, downloading
 * coursewares, choosing courses and answering exercise sets. openMyCourses must run before reopen,
 * since it stores the main screen that reopen taps. The query helper reads the screen's own
 * database, so the tests check what reached storage as well as what is on screen. resync,
 * tapCourse and choose wrap the recurring step of triggering work and then reading the result off
 * the adapter or the latest dialog.
 */
package net.brasalia.ce.android.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brasalia.ce.android.mobile2.R;
import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.course.android.UserSettingStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import stubserver.PlatformServer;

/** My courses, course selection and exercises, driven through the app's screens. */
public class CoursesJobsTest extends AppTestBase {

	/**
	 * Resolves a string resource through the application, so the tests compare against the texts
	 * the screens themselves use.
	 */
	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Set by openMyCourses and used by reopen; a second login in the same test replaces it.
	 */
	ActivityMain main;

	/** Logs in through the group-login screen and opens my courses from the main menu. */
	ActivityMyCourses openMyCourses(String group, String user, String password) {
		// The group extra is the text form of the group's object from group(), which the login
		// screen expects as a string.
		Intent login = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupLogin.class)
				.putExtra("group", group(group).toString());
		Activity a = Robolectric.buildActivity(ActivityGroupLogin.class, login).setup().get();
		((EditText) a.findViewById(R.id.login_username)).setText(user);
		((EditText) a.findViewById(R.id.login_userpassword)).setText(password);
		// Clicking login must lead to the main screen, which next() then hands back.
		a.findViewById(R.id.btn_login).performClick();
		main = next(ActivityMain.class);
		return reopen();
	}

	/** Opens my courses again from the main menu and waits for its list. */
	ActivityMyCourses reopen() {
		// Each tap starts a fresh my-courses screen. The wait ends only once its expandable list
		// has an adapter, which is when the sync has produced rows.
		main.findViewById(R.id.btn_mycourses).performClick();
		ActivityMyCourses mc = next(ActivityMyCourses.class);
		waitFor(() -> mc.courseListView.getExpandableListAdapter() != null);
		return mc;
	}

	/** Runs an action that syncs again and waits until the sync has set a new list adapter. */
	static void resync(ActivityMyCourses mc, Runnable action) {
		// Holds the old adapter by reference. The wait then ends only when the sync installs a
		// different adapter object; if the same instance were reused, the wait would not end.
		ExpandableListAdapter old = mc.courseListView.getExpandableListAdapter();
		action.run();
		waitFor(() -> mc.courseListView.getExpandableListAdapter() != old);
	}

	/** Taps a course row and returns the function chooser it opens. */
	static AlertDialog tapCourse(ActivityMyCourses mc, int group, int child) {
		ExpandableListView lv = mc.courseListView;
		// Builds the child row the same way the list would, so performItemClick gets a real view.
		View row = lv.getExpandableListAdapter().getChildView(group, child, false, null, lv);
		// performItemClick needs the flat position. For example, group 1 child 0 sits below group
		// 0's header and group 1's header, so it is not simply 0.
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		lv.performItemClick(row, flat, lv.getExpandableListAdapter().getChildId(group, child));
		// A course tap must open the function chooser, which is checked by its title.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.title_courseware_select_function), shadowOf(chooser).getTitle().toString());
		return chooser;
	}

	/** Taps a course and picks one function of the chooser; returns the dialog shown then, if any. */
	static AlertDialog choose(ActivityMyCourses mc, int group, int child, int item) {
		// Item indices follow the chooser's order: 0 plays, 1 downloads, 2 opens exercises.
		AlertDialog chooser = tapCourse(mc, group, child);
		shadowOf(chooser).clickOnItem(item);
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// If the latest dialog is still the chooser, the pick showed no new dialog, so null means
		// the function ran without a tip or confirm.
		return latest == chooser ? null : latest;
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Goes through waitFor once with a condition that already holds, after the positive click.
		waitFor(() -> true);
	}

	/**
	 * Each result row becomes its columns joined by commas. String.join writes a null column as
	 * "null". The cursor closes through try-with-resources even if an assertion fails midway.
	 */
	static List<String> query(ActivityMyCourses mc, String sql) {
		List<String> out = new ArrayList<String>();
		try (Cursor c = mc.db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				List<String> row = new ArrayList<String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.add(c.getString(i));
				}
				out.add(String.join(",", row));
			}
		}
		return out;
	}

	@Test
	public void myCoursesSyncsTrainingsAndCoursesRefreshesAndReminds() {
		ActivityMyCourses mc = openMyCourses("HZKJ", "zhangsan", "123456");
		assertEquals(List.of(
				"2025年度会计人员继续教育（尚未开通）|选课",
				"2024年度会计人员继续教育|选课|12%",
				" 企业会计准则解读|25%|4学时",
				" 管理会计基础|0%|2学时",
				"2023年度会计人员继续教育|100%",
				" 会计法规更新|100%|2学时"), rows(mc.courseListView));
		// Trainings 301 and 303 have selectcourse 1, and only their group rows show the 选课 button.
		// On screen they appear 2025, 2024, 2023, which here matches showorder 4, 3, 2.
		assertEquals(List.of("301,2024年度会计人员继续教育,1,3,12,2", "302,2023年度会计人员继续教育,0,2,100,2",
				"303,2025年度会计人员继续教育,1,4,0,1"), query(mc, "select trainingid,trainingname,selectcourse,showorder,"
						+ "progress,status from training where userid=10001 order by trainingid"));
		assertEquals(List.of("100001,301,K2401,企业会计准则解读,0,4", "100002,301,K2402,管理会计基础,0,2",
				"100003,302,K2301,会计法规更新,0,2"), query(mc, "select oiid,trainingid,coursecode,coursename,coursetype,"
						+ "coursetime from course where userid=10001 order by oiid"));

		// The server's state changes (a course is chosen elsewhere); refresh shows it, no row doubles.
		JSONObject chosen = JsonHttpClient.getInstance(mc)
				.post(str(R.string.api_url_selectcourse), Map.of("tid", "301", "coursecode", "K2404"));
		// Choosing goes straight to the server through the app's HTTP client, bypassing the
		// screens, so only a refresh can show the change.
		assertEquals("success", chosen.optString("result"));
		resync(mc, () -> mc.findViewById(R.id.btn_refresh).performClick());
		// The new course appears as row 4, after 管理会计基础 in the 2024 group. The counts then stay at
		// 3 trainings while courses go from 3 to 4, so a refresh adds without duplicating.
		assertEquals(" 政府会计制度|0%|1.5学时", rows(mc.courseListView).get(4));
		assertEquals(3, query(mc, "select * from training where userid=10001").size());
		assertEquals(4, query(mc, "select * from course where userid=10001").size());

		// 90 unsynced seconds at fixrate 1 are 2 minutes (rounded); the next visit reminds.
		mc.db.execSQL("insert into cw_study(oiid,coursewareid,lastdate,lastposition,duration,lastquality,studyseconds)"
				+ " values(100001,1,0,0,0,0,90)");
		// Resets the toasts so the assertion can only see a toast from this visit.
		ShadowToast.reset();
		reopen();
		assertEquals("您当前共有2分钟学时尚未同步\n如需同步，请在主界面进入“同步学时”", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void courseFunctionsOfferExercisesByGroupAndGateMobilePlayAndDownload() throws Exception {
		ActivityMyCourses mc = openMyCourses("HZKJ", "zhangsan", "123456");
		// Group 1 child 0 is 企业会计准则解读 (K2401) under the 2024 training. This group offers three
		// functions.
		assertArrayEquals(new CharSequence[] { "播放课程", "下载到本地", "课后练习" }, shadowOf(tapCourse(mc, 1, 0)).getItems());

		// 3G play not allowed: a tip whose OK opens the settings, where the user allows it.
		AlertDialog tip = choose(mc, 1, 0, 0);
		assertEquals(str(R.string.tips_3g_network_to_play_media_disabled), shadowOf(tip).getMessage().toString());
		ok(tip);
		// Tapping this layout in the settings screen turns mobile-network play on for the retry
		// that follows.
		next(ActivityUserSetting.class).findViewById(R.id.layout_play3g).performClick();

		// Allowed: a confirm, then the standard player gets the tapped course.
		AlertDialog confirm = choose(mc, 1, 0, 0);
		assertEquals(str(R.string.tips_3g_network_to_play_media), shadowOf(confirm).getMessage().toString());
		ok(confirm);
		Intent play = nextIntent();
		assertEquals(ActivityCoursewarePlay.class.getName(), play.getComponent().getClassName());
		JSONObject course = new JSONObject(play.getStringExtra("course"));
		assertEquals("K2401", course.getString("coursecode"));
		// The play intent carries the course as JSON text, with all three of its coursewares.
		assertEquals(3, course.getJSONArray("coursewares").length());
		// Confirmed once, a later play on this screen starts at once.
		assertNull(choose(mc, 1, 1, 0));
		assertEquals("K2402", new JSONObject(nextIntent().getStringExtra("course")).getString("coursecode"));

		// 3G download not allowed: a tip whose OK opens the settings.
		tip = choose(mc, 1, 0, 1);
		assertEquals(str(R.string.tips_3g_network_to_download_media_disabled), shadowOf(tip).getMessage().toString());
		ok(tip);
		assertEquals(ActivityUserSetting.class.getName(), nextIntent().getComponent().getClassName());

		// A group without exercises offers play and download only.
		mc = openMyCourses("GZJS", "T0001", "abc123");
		assertArrayEquals(new CharSequence[] { "播放课程", "下载到本地" }, shadowOf(tapCourse(mc, 0, 0)).getItems());
	}

	@Test
	public void downloadQueuesCoursewaresUnderTheSavePathAndStartsTheQueue() throws Exception {
		// Reports external storage as mounted before the screens open, so the movies directory
		// under external files can be used as the save path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityMyCourses mc = openMyCourses("HZKJ", "zhangsan", "123456");
		// Turns mobile download on by writing the setting directly, so the first download shows
		// the confirm rather than the refusal tip.
		new UserSettingStore(mc, mc.db).saveSetting(UserSettingStore.download3g, "true");
		String dir = mc.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();

		AlertDialog confirm = choose(mc, 1, 0, 1);
		assertEquals(str(R.string.tips_3g_network_to_download_media), shadowOf(confirm).getMessage().toString());
		ok(confirm);
		assertTrue(ShadowToast.showedToast(str(R.string.tips_course_downloading)));
		// Each courseware gets quality 0 and a file named after its id in the movies directory: 1,
		// 2 and 3 for K2401.
		assertEquals(List.of("1,0," + dir + "/1.mp4", "2,0," + dir + "/2.mp4", "3,0," + dir + "/3.mp4"),
				query(mc, "select coursewareid,quality,filepath from cw_download order by coursewareid"));
		assertEquals(List.of("100001,1", "100001,2", "100001,3"),
				query(mc, "select oiid,coursewareid from courseware order by coursewareid"));
		// Waits until all three rows reach downloadstatus 2, the value this test treats as done.
		waitFor(() -> query(mc, "select * from cw_download where downloadstatus=2").size() == 3);

		// A second download later on this screen needs no second confirm.
		ShadowToast.reset();
		assertNull(choose(mc, 1, 1, 1));
		assertTrue(ShadowToast.showedToast(str(R.string.tips_course_downloading)));
		// K2402 adds two coursewares, so 3 + 2 = 5 rows must reach status 2. File 5.mp4 must then
		// hold more than 1 KB.
		waitFor(() -> query(mc, "select * from cw_download where downloadstatus=2").size() == 5);
		assertTrue(new File(dir, "5.mp4").length() > 1024);

		// Fully downloaded: the hours turn green, and play starts at once even on a mobile network.
		ExpandableListView lv = mc.courseListView;
		TextView hours = lv.getExpandableListAdapter().getChildView(1, 0, false, null, lv).findViewById(R.id.mycourses_course_course_time);
		assertEquals(Color.rgb(0, 128, 0), hours.getCurrentTextColor());
		assertNull(choose(mc, 1, 0, 0));
		assertEquals(ActivityCoursewarePlay.class.getName(), nextIntent().getComponent().getClassName());
	}

	/** A course-selection row: name, hours, and "*" when it is selected (green hours). */
	static String selectRow(ActivitySelectCourse sc, int i) {
		// Builds the row view fresh from the adapter, so the read reflects the current selection
		// state.
		View v = sc.courseListView.getAdapter().getView(i, null, sc.courseListView);
		TextView hours = v.findViewById(R.id.select_course_course_time);
		// The "*" suffix encodes the green hours colour, which lets a whole list of rows be
		// compared in one assertion.
		return ((TextView) v.findViewById(R.id.select_course_title)).getText() + "|" + hours.getText()
				+ (hours.getCurrentTextColor() == Color.rgb(0, 128, 0) ? "*" : "");
	}

	static void tapSelectRow(ActivitySelectCourse sc, int i) {
		ListView lv = sc.courseListView;
		// Passes row id 0, since the select screen is driven by position only.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
	}

	@Test
	public void choosingCoursesReachesTheServerAndMyCoursesSyncsAgain() {
		ActivityMyCourses mc = openMyCourses("HZKJ", "zhangsan", "123456");
		ExpandableListView lv = mc.courseListView;
		// The select button lives in the 2024 group's header view, so the header is built and its
		// button clicked.
		lv.getExpandableListAdapter().getGroupView(1, true, null, lv).findViewById(R.id.mycourses_btn_select_course).performClick();
		Intent start = nextIntent();
		// The select screen is started by hand from the intent my courses sent, because that same
		// intent later returns the result.
		ActivitySelectCourse sc = Robolectric.buildActivity(ActivitySelectCourse.class, start).setup().get();
		waitFor(() -> sc.courseListView.getAdapter() != null);
		TextView time0 = sc.findViewById(R.id.course_selected_time_0), time1 = sc.findViewById(R.id.course_selected_time_1);
		// time0 is the 4 + 2 = 6 hours of the two selected type-0 courses, K2401 and K2402; time1
		// is 0 while no other course is chosen.
		assertEquals("2024年度会计人员继续教育|6学时|0学时", ((TextView) sc.findViewById(R.id.training_textview_trainingname)).getText()
				+ "|" + time0.getText() + "|" + time1.getText());
		assertEquals(List.of("企业会计准则解读|4学时*", "管理会计基础|2学时*", "会计职业道德|2学时", "政府会计制度|1.5学时"),
				List.of(selectRow(sc, 0), selectRow(sc, 1), selectRow(sc, 2), selectRow(sc, 3)));

		tapSelectRow(sc, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定选择本课程吗？", shadowOf(confirm).getMessage().toString());
		ok(confirm);
		waitFor(() -> selectRow(sc, 2).endsWith("*"));
		// 会计职业道德 (2 hours, type 1) counts under time1, which goes from 0 to 2.
		assertEquals("2学时", time1.getText().toString());

		tapSelectRow(sc, 1);
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消本课程吗？", shadowOf(confirm).getMessage().toString());
		ok(confirm);
		waitFor(() -> !selectRow(sc, 1).endsWith("*"));
		// Cancelling 管理会计基础 takes its 2 hours off time0, so 6 becomes 4.
		assertEquals("4学时", time0.getText().toString());

		tapSelectRow(sc, 0);
		// Row 0 gets a can't-cancel tip instead of a confirm, and stays selected.
		assertEquals(str(R.string.tips_course_cannot_cancel), ShadowToast.getTextOfLatestToast());

		sc.findViewById(R.id.btn_goback).performClick();
		assertTrue(sc.isFinishing());
		// Returns the select screen's result code and intent to my courses under the original
		// start intent, then waits for the sync this triggers.
		resync(mc, () -> shadowOf(mc).receiveResult(start, shadowOf(sc).getResultCode(), shadowOf(sc).getResultIntent()));
		// In the 2024 group, 会计职业道德 now follows 企业会计准则解读, and 管理会计基础 is no longer listed.
		assertEquals(List.of(" 企业会计准则解读|25%|4学时", " 会计职业道德|0%|2学时"), rows(mc.courseListView).subList(2, 4));
		assertEquals(List.of("100001,K2401", "100002,K2402", "100003,K2301", "100007,K2403"),
				query(mc, "select oiid,coursecode from course where userid=10001 order by oiid"));

		// The chosen course is of type 1: it has no exercises.
		assertNull(choose(mc, 1, 1, 2));
		assertEquals(str(R.string.tips_no_exercise), ShadowToast.getTextOfLatestToast());
	}

	/** Taps an exercise type and waits for its set: the type buttons are enabled again. */
	static void loadSet(ActivityCourseExercise ex, ImageButton type, String indicator) {
		type.performClick();
		// The button must still be disabled right after the click; the wait then ends when the
		// loaded set re-enables it.
		assertFalse(type.isEnabled());
		waitFor(() -> type.isEnabled());
		assertEquals(indicator, ex.indicatorTextView.getText().toString());
	}

	static void answered(ActivityCourseExercise ex, boolean right, String answer, String analysis) {
		// getCompoundDrawables()[0] is the left drawable. It must be the very correct or wrong
		// drawable object the screen holds.
		assertSame(right ? ex.correctDrawable : ex.wrongDrawable, ex.answerTextView.getCompoundDrawables()[0]);
		assertEquals("正确答案是：" + answer, ex.answerTextView.getText().toString());
		assertEquals(analysis, ex.analysisTextView.getText().toString());
	}

	@Test
	public void exerciseSetsLoadAndAnswersAreMarked() {
		ActivityMyCourses mc = openMyCourses("HZKJ", "zhangsan", "123456");
		assertNull(choose(mc, 1, 0, 2));
		ActivityCourseExercise ex = next(ActivityCourseExercise.class);
		assertEquals("企业会计准则解读", ex.courseNameTextView.getText().toString());

		loadSet(ex, ex.judgeButton, "1/2");
		// Each option view is looked up by a string resource id, so the screen must assign those
		// ids to its option views.
		assertEquals(List.of("企业会计准则体系由基本准则、具体准则和应用指南等组成。", "A、正确", "B、错误"), texts(ex.subjectContainer));
		assertTrue(ex.singleChoiceButton.isEnabled() && ex.multiChoiceButton.isEnabled() && ex.nextButton.isEnabled());
		assertFalse(ex.previousButton.isEnabled());
		assertEquals(View.INVISIBLE, ex.finishButton.getVisibility());
		ex.findViewById(R.string.api_const_subject_option_a).performClick();
		answered(ex, true, "A", "基本准则统驭具体准则，应用指南和解释是补充。");

		ex.nextButton.performClick();
		assertEquals("2/2", ex.indicatorTextView.getText().toString());
		assertTrue(ex.previousButton.isEnabled() && !ex.nextButton.isEnabled());
		// Moving to the next question clears the previous answer line.
		assertEquals("", ex.answerTextView.getText().toString());
		ex.findViewById(R.string.api_const_subject_option_a).performClick();
		answered(ex, false, "B", "收入应在客户取得相关商品控制权时确认，而非签约时。");
		ex.previousButton.performClick();
		assertEquals("1/2", ex.indicatorTextView.getText().toString());
		assertTrue(!ex.previousButton.isEnabled() && ex.nextButton.isEnabled());
		assertEquals("企业会计准则体系由基本准则、具体准则和应用指南等组成。", texts(ex.subjectContainer).get(0));

		loadSet(ex, ex.singleChoiceButton, "1/2");
		assertEquals(List.of("新收入准则采用的收入确认模型共有几个步骤？", "A、三步", "B、四步", "C、五步", "D、六步"), texts(ex.subjectContainer));
		ex.findViewById(R.string.api_const_subject_option_c).performClick();
		answered(ex, true, "C", "识别合同、识别履约义务、确定交易价格、分摊交易价格、确认收入，共五步。");

		loadSet(ex, ex.multiChoiceButton, "1/2");
		// Only the multi-choice set shows the finish button, because checked boxes need an
		// explicit submit.
		assertTrue(ex.finishButton.getVisibility() == View.VISIBLE && ex.finishButton.isEnabled());
		for (int id : new int[] { R.string.api_const_subject_option_a, R.string.api_const_subject_option_b, R.string.api_const_subject_option_d }) {
			((CheckBox) ex.findViewById(id)).setChecked(true);
		}
		ex.finishButton.performClick();
		answered(ex, true, "ABD", "盈利性不是会计信息质量要求。");
		ex.nextButton.performClick();
		((CheckBox) ex.findViewById(R.string.api_const_subject_option_a)).setChecked(true);
		ex.finishButton.performClick();
		// With only A checked while the answer is AC, the answer is marked wrong.
		answered(ex, false, "AC", "履约义务依据合同承诺且可明确区分的商品或服务识别。");
	}

	@Test
	public void failedExerciseLoadToastsAndLeavesTheTypesUsable() {
		ActivityMyCourses mc = openMyCourses("HZKJ", "zhangsan", "123456");
		// Row 1,1 is 管理会计基础, so the exercise screen opens without a dialog.
		assertNull(choose(mc, 1, 1, 2));
		ActivityCourseExercise ex = next(ActivityCourseExercise.class);
		// 管理会计基础 has single-choice questions only.
		workerEnds(CourseExerciseLoadThread.class, () -> ex.multiChoiceButton.performClick());
		assertTrue(ShadowToast.showedToast("该课程暂无此类练习题"));
		waitFor(() -> ex.judgeButton.isEnabled() && ex.singleChoiceButton.isEnabled() && ex.multiChoiceButton.isEnabled());
		// After the failed load, no set is loaded, so finish, next and previous stay disabled
		// while all type buttons work again.
		assertFalse(ex.finishButton.isEnabled() || ex.nextButton.isEnabled() || ex.previousButton.isEnabled());
		loadSet(ex, ex.singleChoiceButton, "1/1");
		assertEquals("全面预算的起点通常是：", texts(ex.subjectContainer).get(0));
	}

	@Test
	public void syncAnswerWithoutTrainingsStillRefreshesTheList() throws Exception {
		ActivityMyCourses mc = openMyCourses("HZKJ", "zhangsan", "123456");
		// The stub server is stopped first so its port is free for the bare server bound below.
		server.stop();
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", PlatformServer.PORT), 0);
		// Every path answers success but carries no training list.
		bare.createContext("/", ex -> {
			byte[] body = "{\"result\":\"success\"}".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		bare.start();
		try {
			resync(mc, () -> workerEnds(CourseSyncThread.class, () -> mc.findViewById(R.id.btn_refresh).performClick()));
		} finally {
			// Stopped in finally so the port is freed even when the wait or the click fails.
			bare.stop(0);
		}
		assertEquals(str(R.string.http_result_invalid_data), ShadowToast.getTextOfLatestToast());
		// The invalid answer still replaces the adapter, now with zero groups, rather than leaving
		// the old rows.
		assertEquals(0, mc.courseListView.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void downloadsWithoutTheirRecordsOrFileAreDroppedAndTheTaskEnds() throws Exception {
		ActivityMyCourses mc = openMyCourses("HZKJ", "zhangsan", "123456");
		File target = new File(mc.getCacheDir(), "1.mp4");
		// Courseware 1 is stored but its URL is not on the server; courseware 99 is not stored.
		mc.db.execSQL("insert into courseware(coursewareid,coursewarename,oiid) values(1,'第一讲',100001)");
		// Both rows point at the same cache file and start at status 0. Row 99's URL is empty.
		mc.db.execSQL("insert into cw_download(coursewareid,quality,filepath,downloadstatus,url) values(1,0,?,0,?),(99,0,?,0,'')",
				new Object[] { target.getPath(), server.baseUrl() + "/missing.mp4", target.getPath() });
		CEApplication app = (CEApplication) mc.getApplication();
		app.startDownloads(mc);
		// The first run drops exactly one of the two rows. The second run, started afresh, drops
		// the other.
		waitOnClock(() -> query(mc, "select * from cw_download").size() == 1);
		app.startDownloads(mc);
		waitOnClock(() -> query(mc, "select * from cw_download").isEmpty());
		// The target file must not remain after either failed download.
		assertFalse(target.exists());
	}

	@Test
	public void listDropsDownloadsOlderThanTheCoursewareAndColoursTheHours() throws Exception {
		ActivityMyCourses mc = openMyCourses("HZKJ", "zhangsan", "123456");
		File fresh = new File(mc.getCacheDir(), "1.mp4"), stale = new File(mc.getCacheDir(), "2.mp4");
		assertTrue(fresh.createNewFile() && stale.createNewFile());
		// Courseware 2 was updated on the server (2024-02-21) after this copy was downloaded.
		mc.db.execSQL("insert into cw_download(coursewareid,quality,downloaddate,filepath,downloadstatus) values(1,0,?,?,2),(2,0,?,?,2)",
				new Object[] { System.currentTimeMillis(), fresh.getPath(), 1708000000000L, stale.getPath() });
		ExpandableListView lv = mc.courseListView;
		TextView hours = lv.getExpandableListAdapter().getChildView(1, 0, false, null, lv).findViewById(R.id.mycourses_course_course_time);
		// Building the row shows a toast naming the course and its second courseware, and removes
		// that courseware's local download.
		assertEquals("企业会计准则解读-第二讲 收入准则已更新，本地下载课件已删除，请重新下载", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("1"), query(mc, "select coursewareid from cw_download"));
		assertFalse(stale.exists());
		// K2401 has three coursewares and only one is still downloaded, so its hours take neither
		// the full-download green nor black.
		assertEquals(Color.rgb(184, 152, 0), hours.getCurrentTextColor());
		hours = lv.getExpandableListAdapter().getChildView(1, 1, false, null, lv).findViewById(R.id.mycourses_course_course_time);
		// K2402 has no downloads and keeps black hours.
		assertEquals(Color.BLACK, hours.getCurrentTextColor());
	}
}
