package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.CeDatabaseHelper;
import net.brasalia.course.android.CoursewareDownloadRecord;

/**
 * The application: holds the courseware download queue and runs one DownloadTask at a time.
 */
public class CEApplication extends Application {
	//下载任务使用的数据库
	SQLiteDatabase database;
	//正在运行的下载任务，空闲时为null
	DownloadTask downloadTask;
	//下载队列（CoursewareDownloadRecord）
	ArrayList downloadList = new ArrayList();
	//日志标签
	String logTag = "CEApplication";

	/**
	 * Opens the database if needed and starts the queue; does nothing more while a task runs.
	 */
	void startDownloads(Activity activity) {
		// The database is opened once, on the first call, and later calls reuse it; the Activity
		// is only used to read the settings.
		if (database == null) {
			AppSettings config = AppSettings.getInstance(activity);
			database = new CeDatabaseHelper(this, config.getDbPath(), config.getDbVersion()).getWritableDatabase();
		}
		reloadDownloads(downloadList);
	}

	/**
	 * Refills the queue from the unfinished records and starts the first one when no task is
	 * running. A task that was cancelled or has finished counts as not running.
	 */
	void reloadDownloads(ArrayList list) {
		// The queue is rebuilt from the database on every call, so it holds only unfinished
		// records and earlier entries never pile up.
		list.clear();
		// 正在下载的排在等待的前面，断点续传优先
		list.addAll(new CoursewareDownloadRecord(this, database).getUnfinished());
		// An AsyncTask runs only once, so a finished or cancelled task is replaced by a new one
		// and never executed again.
		boolean running = downloadTask != null && !downloadTask.isCancelled()
				&& downloadTask.getStatus() != AsyncTask.Status.FINISHED;
		if (!running) {
			downloadTask = null;
			if (!list.isEmpty()) {
				downloadTask = new DownloadTask(this);
				// Only the head of the queue is started; the cast expects getUnfinished to return
				// CoursewareDownloadRecord items.
				downloadTask.execute((CoursewareDownloadRecord) list.get(0));
			}
		}
	}

	//取消课件下载通知，通知id即课件id
	void cancelNotification(int id) {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	/**
	 * Called on logout: stops the running download and empties the queue. It does not block.
	 */
	void clearSession() {
		if (downloadTask != null) {
			// cancel(true) interrupts the worker but does not wait for it to stop.
			downloadTask.cancel(true);
			if (downloadTask.info != null) {
				cancelNotification(downloadTask.info.getCoursewareId());
			}
			downloadTask = null;
		}
		// Only the in-memory queue is emptied; a later reloadDownloads fills it again from the
		// database.
		downloadList.clear();
	}
}
