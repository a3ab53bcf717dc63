/*
 * Drives the Q&A forum, news and study-history screens against the stub server: paging and sorting
 * topics, replying, posting with a gallery or camera picture, opening news pages and uploading
 * stored study time. Native graphics mode gives real bitmap encoding and decoding, which the
 * picture-size checks depend on. Two nested content providers, Media and Photos, play the
 * platform's media store and another gallery; they share the static path field, which a test sets
 * before registering them. Helpers log in, store unsynced study time, synthesize touch gestures,
 * write JPEGs and read back what the server holds through the app's HTTP client and plain URL
 * fetches.
 */
package net.brasalia.ce.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.brasalia.ce.android.mobile2.R;
import net.brasalia.course.android.Course;
import net.brasalia.course.android.Courseware;
import net.brasalia.course.android.CoursewareStudy;
import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.course.android.Training;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Q&A forum, news and study history, each job through its screens against the server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumJobsTest extends AppTestBase {
	/**
	 * The application both resolves expected strings and records activities started outside a
	 * screen.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	// ---- jobs ----------------------------------------------------------------------------------

	@Test
	public void topicListPagesSortsAndCloses() {
		ActivityMain main = login();
		main.findViewById(R.id.btn_qa_center).performClick();
		ActivityTopicList topics = loaded(next(ActivityTopicList.class));
		ListView list = topics.findViewById(R.id.topic_list);
		List<String> page = texts(list);
		// Each topic row yields five texts: title, author, "回复：", reply count and time.
		assertEquals(Arrays.asList("2023年度学时是否有效", "张三", "回复：", "0", "2024-04-20 14:25"), page.subList(0, 5));
		// While more pages remain, the last text is the loading footer.
		assertEquals(app.getString(R.string.label_loading), page.get(page.size() - 1));
		assertEquals(10, rows(list));

		// The "loading" footer opens nothing.
		list.performItemClick(topics.footerView, 10, 0);
		// Clicking the footer at position 10, just after the ten rows, must start no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		scrollToEnd(topics, list);
		waitFor(() -> rows(list) == 20);
		assertEquals(1, list.getFooterViewsCount());
		// With the footer still shown, it adds one text at the end. The last topic's title
		// therefore sits at size − 6: five texts for the row plus one for the footer.
		assertEquals("公需科目和专业科目的区别", texts(list).get(texts(list).size() - 6));
		scrollToEnd(topics, list);
		waitFor(() -> rows(list) == 22);
		// The third page brings only 2 topics, 20 + 2 = 22, and the footer is removed, which ends
		// paging.
		assertEquals(0, list.getFooterViewsCount());
		// With no footer, the last row's title is at size − 5.
		assertEquals("继续教育学时怎么计算？", texts(list).get(texts(list).size() - 5));

		// Sort: the user's own topics, from page 1 again, then all topics; the popup closes.
		topics.findViewById(R.id.btn_sort).performClick();
		assertTrue(topics.sortPopup.isShowing());
		topics.popupView.findViewById(R.id.btn_topic_self).performClick();
		assertFalse(topics.sortPopup.isShowing());
		loaded(topics);
		assertEquals(10, rows(list));
		assertEquals(1, list.getFooterViewsCount());
		assertTrue(texts(list).contains("练习题答案有误？"));
		assertFalse(texts(list).contains("2025年度培训何时开通"));
		for (int i = 0; i < 10; i++) {
			// List items are maps. Every row on the filtered first page must have this author.
			assertEquals("张三", ((Map<?, ?>) list.getItemAtPosition(i)).get("author"));
		}
		topics.findViewById(R.id.btn_sort).performClick();
		topics.popupView.findViewById(R.id.btn_topic_all).performClick();
		assertFalse(topics.sortPopup.isShowing());
		loaded(topics);
		assertTrue(texts(list).contains("2025年度培训何时开通"));
		assertFalse(texts(list).contains("练习题答案有误？"));

		// A rightward swipe on the list closes the screen, as the back button does below.
		swipeRight(list);
		assertTrue(topics.isFinishing());
		main.findViewById(R.id.btn_qa_center).performClick();
		ActivityTopicList again = loaded(next(ActivityTopicList.class));
		again.findViewById(R.id.btn_goback).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void topicShowsPostsAndTakesReplies() {
		ActivityMain main = login();
		main.findViewById(R.id.btn_qa_center).performClick();
		ActivityTopicList topics = loaded(next(ActivityTopicList.class));
		ListView topicList = topics.findViewById(R.id.topic_list);
		// Position 1 opens the second topic, 忘记密码怎么办.
		shadowOf(topicList).performItemClick(1);
		ActivityPostList posts = next(ActivityPostList.class);
		ListView list = posts.findViewById(R.id.post_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("忘记密码怎么办", "能否在手机上找回密码？", "张三", "2024-04-18 10:10"),
				texts(list).subList(0, 4));
		EditText box = posts.replyView.findViewById(R.id.reply_post_content);
		View save = posts.replyView.findViewById(R.id.reply_post_button_save);

		// A reply of only " a " is refused with the no-content tip.
		box.setText(" a ");
		save.performClick();
		assertEquals(app.getString(R.string.tips_reply_post_no_content), ShadowToast.getTextOfLatestToast());

		box.setText("参见 http://www.example.com/guide.html 第二节");
		save.performClick();
		waitFor(() -> app.getString(R.string.tips_reply_post_save_ok).equals(ShadowToast.getTextOfLatestToast()));
		// A successful save empties the reply box.
		assertEquals("", box.getText().toString());
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(1, list.getFooterViewsCount());
		TextView content = list.getAdapter().getView(1, null, list).findViewById(R.id.post_list_item_content);
		// The URL in the reply is shown as [网页链接]; a URLSpan keeps the address, and
		// LinkMovementMethod makes it tappable.
		assertEquals("参见 [网页链接] 第二节", content.getText().toString());
		URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
		assertEquals("http://www.example.com/guide.html", links[0].getURL());
		assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals(Arrays.asList("回复：忘记密码怎么办", "参见 [网页链接] 第二节", "张三"), texts(list).subList(4, 7));
	}

	@Test
	public void newPostWithGalleryPictureReachesServer() throws Exception {
		ActivityMain main = login();
		main.findViewById(R.id.btn_qa_center).performClick();
		// A controller drives the list screen so it can be paused and stopped while posting and
		// brought back afterwards.
		ActivityController<ActivityTopicList> topicScreen = Robolectric.buildActivity(ActivityTopicList.class, nextIntent()).setup();
		ActivityTopicList topics = loaded(topicScreen.get());
		topics.findViewById(R.id.btn_new_post).performClick();
		topicScreen.pause().stop();
		ActivityNewPost post = next(ActivityNewPost.class);

		EditText title = post.findViewById(R.id.new_post_title);
		title.setText("a");
		post.findViewById(R.id.new_post_button_save).performClick();
		assertEquals(app.getString(R.string.tips_new_post_no_title), ShadowToast.getTextOfLatestToast());
		// The one-letter title is refused, and the screen stays open.
		assertFalse(post.isFinishing());

		// The gallery hands back a content URI whose row holds the picture's file path.
		File jpeg = File.createTempFile("gallery", ".jpg");
		writeJpeg(jpeg, 800, 600);
		// Must be set before the provider is registered, because query returns this path in the
		// _data column.
		Media.path = jpeg.getAbsolutePath();
		Robolectric.setupContentProvider(Media.class, "media");
		// Option 0 is the gallery, with request code 819.
		Intent pick = choosePicture(post, 0, 819);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		assertEquals(View.VISIBLE, post.findViewById(R.id.btn_rotate_left).getVisibility());
		// The 800 × 600 picture is halved to 400 × 300.
		assertEquals(400, post.picture.getWidth());
		post.findViewById(R.id.btn_rotate_left).performClick();
		// Rotating left by a quarter turn swaps the sides, so the width becomes 300.
		assertEquals(300, post.picture.getWidth());

		title.setText("课件讲义在哪里下载");
		((EditText) post.findViewById(R.id.new_post_content)).setText("附截图");
		post.findViewById(R.id.new_post_button_save).performClick();
		waitFor(() -> app.getString(R.string.tips_new_post_save_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post.isFinishing());

		// Back in the list, the new topic is on top.
		topicScreen.restart().resume();
		loaded(topics);
		ListView list = topics.findViewById(R.id.topic_list);
		assertEquals(Arrays.asList("课件讲义在哪里下载", "张三", "回复：", "0"), texts(list).subList(0, 4));
		JSONObject first = posts(((Map<?, ?>) list.getItemAtPosition(0)).get("tid")).optJSONObject(0);
		// The posted content holds the text on its first line and the picture's URL on the second.
		String[] content = first.optString("content").split("\n");
		assertEquals("附截图", content[0]);
		// The server holds the rotated, halved picture: 300 wide and 400 high.
		assertEquals(Arrays.asList(300, 400), jpegSize(content[1]));
	}

	@Test
	public void newsTitlesOpenTheirPagesAndReload() throws Exception {
		ActivityMain main = login();
		main.findViewById(R.id.btn_announce).performClick();
		ActivityNewsList news = next(ActivityNewsList.class);
		ListView list = news.findViewById(R.id.news_list);
		waitFor(() -> list.getAdapter() != null);
		List<String> titles = Arrays.asList("关于开展2024年度会计人员继续教育的通知", "会计人员继续教育学分登记办法", "系统维护公告");
		assertEquals(titles, texts(list));

		shadowOf(list).performItemClick(1);
		ActivityNews page = next(ActivityNews.class);
		String url = shadowOf((WebView) page.findViewById(R.id.wv_news_detail)).getLastLoadedUrl();
		// The news page must load from the stub server, and fetching that URL returns the page for
		// the second title.
		assertTrue(url, url.startsWith(server.baseUrl() + "/"));
		assertTrue(new String(fetch(url), StandardCharsets.UTF_8).contains(titles.get(1)));

		// Holds the old adapter so the wait ends only once the refresh installs a new one.
		Object before = list.getAdapter();
		news.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> list.getAdapter() != before);
		assertEquals(titles, texts(list));
	}

	@Test
	public void studyHistoryUploadsLocalTime() {
		ActivityMain main = login();
		// Leaves 1800 seconds, shown as 30 minutes, unsynced on training 301.
		storeStudyTime(main);
		main.findViewById(R.id.btn_study_history).performClick();
		ActivityStudyInfo info = next(ActivityStudyInfo.class);
		ListView list = info.findViewById(R.id.training_studyinfo_list);
		assertEquals(Arrays.asList(
				"2024年度会计人员继续教育", "本地未同步：", "30分钟", "还需学习：", "420分钟", "12%", "上传学时",
				"2023年度会计人员继续教育", "本地未同步：", "0分钟", "还需学习：", "0分钟", "100%", "上传学时"),
				texts(list));

		list.getChildAt(0).findViewById(R.id.btn_upload_studytime).performClick();
		waitFor(() -> texts(list).contains("18%"));
		assertEquals(Arrays.asList("2024年度会计人员继续教育", "本地未同步：", "0分钟", "还需学习：", "390分钟", "18%"),
				texts(list).subList(0, 6));
		// Nothing is left to upload locally for user 10001 and training 301.
		assertEquals(0, new CoursewareStudy(info.database).getUploadStudyTime(10001, 301).length());
		JSONObject training = JsonHttpClient.getInstance(app).get(app.getString(R.string.api_url_mycourses))
				.optJSONArray("results").optJSONObject(1);
		assertEquals(301, training.optInt("trainingid"));
		assertEquals(18, training.optInt("progress"));
	}

	// ---- rules and branches --------------------------------------------------------------------

	@Test
	public void failedLoadsAndSendsEndTheirWorkers() {
		ActivityMain main = login();
		// Stored study time is needed so the upload below actually sends a request; with none, the
		// screen only shows its local "nothing unsynced" tip.
		storeStudyTime(main);
		main.findViewById(R.id.btn_qa_center).performClick();
		ActivityTopicList topics = loaded(next(ActivityTopicList.class));
		// With the server down, each screen's worker must end on its failed request instead of
		// hanging.
		server.stop();
		workerEnds(PostListLoadThread.class, () -> {
			shadowOf((ListView) topics.findViewById(R.id.topic_list)).performItemClick(1);
			next(ActivityPostList.class);
		});
		workerEnds(NewPostThread.class, () -> {
			topics.findViewById(R.id.btn_new_post).performClick();
			ActivityNewPost post = next(ActivityNewPost.class);
			((EditText) post.findViewById(R.id.new_post_title)).setText("课件讲义在哪里下载");
			((EditText) post.findViewById(R.id.new_post_content)).setText("附截图");
			post.findViewById(R.id.new_post_button_save).performClick();
		});
		workerEnds(TopicLoadThread.class, () -> {
			main.findViewById(R.id.btn_qa_center).performClick();
			next(ActivityTopicList.class);
		});
		workerEnds(NewsListLoadThread.class, () -> {
			main.findViewById(R.id.btn_announce).performClick();
			next(ActivityNewsList.class);
		});
		workerEnds(StudyTimeUploadThread.class, () -> {
			main.findViewById(R.id.btn_study_history).performClick();
			ListView list = next(ActivityStudyInfo.class).findViewById(R.id.training_studyinfo_list);
			list.getChildAt(0).findViewById(R.id.btn_upload_studytime).performClick();
		});
		// The last failure shows the invalid-data tip.
		assertEquals(app.getString(R.string.http_result_invalid_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newPostCameraPictureAndCancelRules() throws Exception {
		ActivityMain main = login();
		main.findViewById(R.id.btn_qa_center).performClick();
		ActivityTopicList topics = loaded(next(ActivityTopicList.class));

		// Nothing typed: cancel closes at once; text typed: it asks first.
		topics.findViewById(R.id.btn_new_post).performClick();
		ActivityNewPost empty = next(ActivityNewPost.class);
		// Records whichever dialog is current, so the check can show that cancel opened nothing
		// new.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		empty.findViewById(R.id.new_post_button_cancel).performClick();
		assertEquals(loading, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(empty.isFinishing());

		topics.findViewById(R.id.btn_new_post).performClick();
		ActivityNewPost post = next(ActivityNewPost.class);
		((EditText) post.findViewById(R.id.new_post_title)).setText("拍照提问");
		post.findViewById(R.id.new_post_button_cancel).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.tips_new_post_cancel), shadowOf(ask).getMessage().toString());
		// The negative button keeps the post screen open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !ask.isShowing());
		assertFalse(post.isFinishing());

		// The camera writes its photo to the file the app names; the app reads it back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
		// Option 1 is the camera, with request code 820. The app names the output file in
		// EXTRA_OUTPUT.
		Intent camera = choosePicture(post, 1, 820);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(output.getPath()), 500, 1000);
		// The camera returns no data intent, so the app must read the photo from the file it
		// named.
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		// The 500 × 1000 photo is halved to 250 × 500.
		assertEquals(Arrays.asList(250, 500), Arrays.asList(post.picture.getWidth(), post.picture.getHeight()));
		post.findViewById(R.id.btn_rotate_right).performClick();
		post.findViewById(R.id.new_post_button_save).performClick();
		waitFor(() -> app.getString(R.string.tips_new_post_save_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post.isFinishing());
		JSONObject first = posts(23).optJSONObject(0);
		assertEquals("拍照提问", first.optString("subject"));
		// With no text typed, the content is the picture URL alone. Rotating right swaps the sides
		// to 500 × 250.
		assertEquals(Arrays.asList(500, 250), jpegSize(first.optString("content")));

		topics.findViewById(R.id.btn_new_post).performClick();
		ActivityNewPost third = next(ActivityNewPost.class);
		((EditText) third.findViewById(R.id.new_post_content)).setText("内容");
		third.findViewById(R.id.new_post_button_cancel).performClick();
		// With content typed, confirming the cancel dialog closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(third::isFinishing);
	}

	@Test
	public void galleryPickFindsThePathWhereverTheProviderPutsIt() throws Exception {
		// Built without a login, because the test needs only the picture handling.
		ActivityNewPost post = Robolectric.buildActivity(ActivityNewPost.class).setup().get();
		File jpeg = File.createTempFile("photos", ".jpg");
		writeJpeg(jpeg, 800, 600);
		Media.path = jpeg.getAbsolutePath();
		Robolectric.setupContentProvider(Photos.class, "photos");
		shadowOf(post).receiveResult(choosePicture(post, 0, 819), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://photos/1")));
		assertTrue(post.hasPicture);
		// The path is found by column name, so the 800 × 600 picture still loads, halved to width
		// 400.
		assertEquals(400, post.picture.getWidth());
	}

	@Test
	public void localLoginRefusesUploadAndOnlineScreens() {
		// Stores unsynced time during an online session first, so the local login has data to
		// refuse to send.
		storeStudyTime(login());
		ActivityGroupLogin login = loginScreen("zhangsan", "123456");
		login.findViewById(R.id.btn_login_local).performClick();
		ActivityMain local = next(ActivityMain.class);

		local.findViewById(R.id.btn_qa_center).performClick();
		assertEquals(app.getString(R.string.tips_no_function_for_local),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		local.findViewById(R.id.btn_announce).performClick();
		// The announcement button starts nothing on a local login.
		assertNull(shadowOf(app).getNextStartedActivity());

		local.findViewById(R.id.btn_study_history).performClick();
		ActivityStudyInfo info = next(ActivityStudyInfo.class);
		ListView list = info.findViewById(R.id.training_studyinfo_list);
		list.getChildAt(0).findViewById(R.id.btn_upload_studytime).performClick();
		assertEquals("本地登录无法同步学时，请在线登陆后同步", ShadowToast.getTextOfLatestToast());
		list.getChildAt(1).findViewById(R.id.btn_upload_studytime).performClick();
		// Training row 1 has no unsynced time, so it reports that, not the local-login refusal.
		assertEquals("本地没有未同步学时", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new CoursewareStudy(info.database).getUploadStudyTime(10001, 301).length());
		// The stored record and its 30 minutes remain untouched.
		assertTrue(texts(list).contains("30分钟"));
	}

	// ---- the host's part -----------------------------------------------------------------------

	/**
	 * The platform's media provider: the gallery's row, whose second column is the picture's file
	 * path; and the media scan the platform runs on a camera's file:// output, which keeps the file.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Shared by Media and Photos. Tests set it before registering the provider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns the same single row whatever the URI or selection, with the file path as the
			// second column.
			MatrixCursor row = new MatrixCursor(new String[] { "_id", "_data", "_display_name", "title" });
			row.addRow(new Object[] { 1, path, "gallery.jpg", "gallery" });
			return row;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			// The stream extra holds a file URI for the scanned path.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// insert, delete and update change nothing, since the tests only read from the
			// provider.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Another gallery's provider: its own column order, unless a projection names the columns. */
	public static class Photos extends Media {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A given projection is followed exactly; otherwise _data comes last.
			String[] columns = projection != null ? projection : new String[] { "_id", "title", "_display_name", "_data" };
			MatrixCursor row = new MatrixCursor(columns);
			// Each column gets a value by name: _data the shared path, _id "1", any other "photo".
			row.addRow(Arrays.stream(columns).map(c -> c.equals("_data") ? path : c.equals("_id") ? "1" : "photo").toArray());
			return row;
		}
	}

	/**
	 * Fills the fields without clicking, so callers pick online or local login.
	 */
	private ActivityGroupLogin loginScreen(String user, String password) {
		Intent intent = new Intent(app, ActivityGroupLogin.class).putExtra("group", group("HZKJ").toString());
		ActivityGroupLogin login = Robolectric.buildActivity(ActivityGroupLogin.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
		return login;
	}

	private ActivityMain login() {
		loginScreen("zhangsan", "123456").findViewById(R.id.btn_login).performClick();
		return next(ActivityMain.class);
	}

	/**
	 * Syncs my courses, then leaves in the database what playing leaves: the course row of K2401
	 * (training 301) with 1800 unsynced seconds on its first courseware.
	 */
	private static void storeStudyTime(ActivityMain main) {
		main.findViewById(R.id.btn_mycourses).performClick();
		ActivityMyCourses courses = next(ActivityMyCourses.class);
		// Waits until the sync has loaded all three trainings, so the course searched for below is
		// present.
		waitFor(() -> courses.courses != null && courses.courses.size() == 3);
		for (Training training : courses.courses) {
			for (Object c : training.getCourses()) {
				Course course = (Course) c;
				// Only course 100001 (K2401 of training 301) gets a course row and a study record.
				if (course.getOiid() == 100001) {
					course.insert();
					CoursewareStudy study = new CoursewareStudy(courses.db);
					study.setOiId(course.getOiid());
					// The study record goes on the course's first courseware.
					study.setCoursewareId(((Courseware) course.getCoursewares().get(0)).getCoursewareId());
					study.setStudySeconds(1800);
					study.add();
				}
			}
		}
		// Closing my courses leaves the main screen in front for the caller's next taps.
		courses.finish();
	}

	private static ActivityTopicList loaded(ActivityTopicList topics) {
		// Waits until the screen's loading flag has dropped.
		waitFor(() -> !topics.loading);
		return topics;
	}

	/** Topic rows shown, without the footer. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list to its last row, then drags it on up there. */
	private static void scrollToEnd(ActivityTopicList topics, ListView list) {
		// Selecting the last adapter entry, the footer, scrolls the list down; the wait ends when
		// the screen flags that it is at the bottom.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> topics.atBottom);
		// Drags upward from y 300 to 260 at 500 ms steps.
		drag(list, new float[][] { { 100, 300 }, { 100, 280 }, { 100, 260 } }, 500);
	}

	private static void swipeRight(View view) {
		// Moves right from x 10 to 250 within 40 ms, with y drifting only 4 pixels.
		drag(view, new float[][] { { 10, 100 }, { 100, 102 }, { 250, 104 } }, 20);
	}

	/** Down, move and up through the points, some milliseconds apart. */
	private static void drag(View view, float[][] points, int millis) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// Event i is stamped t + millis × i and shares the down time t, so the three events
			// form one gesture.
			MotionEvent e = MotionEvent.obtain(t, t + millis * i, actions[i], points[i][0], points[i][1], 0);
			view.dispatchTouchEvent(e);
			// Returns the event to the pool after dispatch.
			e.recycle();
		}
	}
	/** Taps "choose picture", picks an option, and returns the picker's intent with its request code. */
	private static Intent choosePicture(ActivityNewPost post, int option, int requestCode) {
		post.findViewById(R.id.btn_choose_picture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		// The request code tells the gallery (819) and the camera (820) apart.
		ShadowActivity.IntentForResult started = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// Discards the next activity started at application level, so a later read there does not
		// return this picker.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return started.intent;
	}

	private static void writeJpeg(File file, int width, int height) throws IOException {
		// Writes a uniform one-colour bitmap at quality 90. The assertion fails if compression
		// does not succeed.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		try (FileOutputStream out = new FileOutputStream(file)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
		}
	}

	/** The posts of a topic as the server holds them. */
	private JSONArray posts(Object tid) {
		// Reads the topic's posts back through the same client the app uses.
		JSONObject reply = JsonHttpClient.getInstance(app).get(app.getString(R.string.api_url_post_list) + "?tid=" + tid);
		assertNotNull(reply);
		return reply.optJSONArray("results");
	}

	private static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Width and height of the JPEG the server serves at a URL. */
	private static List<Integer> jpegSize(String url) throws IOException {
		byte[] data = fetch(url);
		// Combines the first two bytes with byte 1 as the high byte, so a file starting 0xFF 0xD8,
		// the JPEG start marker, gives 0xd8ff.
		assertEquals(0xd8ff, (data[1] & 0xff) << 8 | data[0] & 0xff);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Reads only the dimensions, without decoding any pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		return Arrays.asList(bounds.outWidth, bounds.outHeight);
	}
}
