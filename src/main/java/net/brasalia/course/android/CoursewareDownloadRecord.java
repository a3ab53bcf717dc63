/*
 * Stores and queries courseware video download records in the cw_download table of the
 * SQLiteDatabase passed in. One instance both holds the fields of a single row and acts as the
 * query object. The load methods fill this instance from the first matching row, while the list
 * methods build new records that share the same context and database. A row's status goes from 0
 * (waiting) to 1 (downloading, set by updateProgress) to 2 (finished, set by markFinished). Every
 * update and delete is keyed on id, so add or a load must run first. Database errors are logged
 * and swallowed, so callers get false, an empty or partial list, or an unchanged row instead of an
 * exception.
 */
package net.brasalia.course.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class CoursewareDownloadRecord {
	private Context context;
	private SQLiteDatabase database = null;
	private String TAG = "CoursewareDownload";
	
	/**
	 * The SQL text below writes these status values as the literals 0, 1 and 2 instead of reading
	 * these fields, so the two must be kept in step.
	 */
	public static int STATUS_WAITING = 0;
	public static int STATUS_DOWNLOADING = 1;
	public static int STATUS_FINISHED = 2;
	
	/**
	 * The context is only needed by resolveFilePath and is handed on to the records that
	 * getUnfinished and getFinished create.
	 */
	public CoursewareDownloadRecord(Context context, SQLiteDatabase mDB) {
		this.context = context;
		database = mDB;
	}
	
	/**
	 * Primary key _id of the row; it stays 0 until add or a load sets it, and every update and
	 * delete targets it.
	 */
	private long id;
	private int coursewareId;
	private int quality;
	private String downloadKey;
	private long downloadDate;
	private long fileSize;
	/**
	 * Grows in memory through addDownloadedBytes and reaches the table only when updateProgress
	 * runs.
	 */
	private long downloadedBytes;
	private String filePath;
	private int downloadStatus;
	private String url;
	
	
	
	public long getDownloadedBytes() {
		return downloadedBytes;
	}
	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}
	public void addDownloadedBytes(long additionBytes){
		this.downloadedBytes += additionBytes;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Returns a File for any non-empty path, whether or not it exists on disk, and null when the
	 * path is null or empty.
	 */
	public File getFile(){
		File f = null;
		if (filePath != null && filePath.length() > 0){
			f = new File(filePath);
			if (f != null && f.exists()){
				
			}
		}
		return f;
	}
	
	public void setQuality(int quality) {
		this.quality = quality;
	}
	
	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}
	
	public void setDownloadKey(String downloadKey) {
		this.downloadKey = downloadKey;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public int getCoursewareId() {
		return coursewareId;
	}
	
	public void setDownloadDate(long downloadDate) {
		this.downloadDate = downloadDate;
	}
	
	/**
	 * 给定特定课件id，获取之对应的mp4下载记录。如果一个课件有多个mp4与之对应的话，则获取其中一个。 
	 */
	public boolean loadByCoursewareId(int coursewareId){
		// The query has no ORDER BY, so when several rows share the courseware id, SQLite decides
		// which one is read.
		String sql = "select * from cw_download where "
				+ " coursewareid = "+coursewareId;
		Cursor rs = null;
		boolean retVal = false;
		try {
			rs = database.rawQuery(sql, null);
			
			// An empty result makes moveToFirst false; the method then returns false and leaves
			// every field of this instance as it was.
			if (rs.moveToFirst()){
				retVal = true;
				setId(rs.getInt(rs.getColumnIndex("_id")));
				setCoursewareId(rs.getInt(rs.getColumnIndex("coursewareid")));
				setQuality(rs.getInt(rs.getColumnIndex("quality")));
				setDownloadKey(rs.getString(rs.getColumnIndex("downloadkey")));
				setDownloadDate(rs.getLong(rs.getColumnIndex("downloaddate")));
				setFileSize(rs.getLong(rs.getColumnIndex("filesize")));
				setDownloadedBytes(rs.getLong(rs.getColumnIndex("downloadedbytes")));
				setFilePath(rs.getString(rs.getColumnIndex("filepath")));
				setDownloadStatus(rs.getInt(rs.getColumnIndex("downloadstatus")));
				setUrl(rs.getString(rs.getColumnIndex("url")));
			}
			// Closing here and again in finally only if still open covers both the normal path and
			// an exception thrown before this line.
			rs.close();
		}catch(Exception e){
			Log.d(TAG, "get", e);
		}finally{
			if (rs != null && !rs.isClosed()){
				rs.close();
			}
		}
		
		return retVal;
		
	}
	
	public String getDownloadKey() {
		return downloadKey;
	}
	/**
	 * Returns only finished downloads (status 2) whose training belongs to userId and has status
	 * 2, nested as Training, Course and Courseware.
	 */
	public ArrayList getDownloadedCourses(int userId) {
		Cursor rs = null;
		String sql;
		ArrayList trainings = new ArrayList();
		try {
			
			Training tr = null;
			Course course = null;
			sql = "select training.trainingid,training.trainingname,training.trainingyear,course.userid,course.coursecode,course.coursename,course.coursetype,course.coursetime,course.progress,course.fixrate,course.oiid,cw_download.filesize,courseware.coursewareid,courseware.coursewarename from cw_download inner join courseware on cw_download.coursewareid = courseware.coursewareid inner join course on courseware.oiid = course.oiid inner join training on course.trainingid = training.trainingid where cw_download.downloadstatus = 2 and training.userid = "+userId+" and training.status = 2 order by training.showorder desc,course.coursetype asc,course.coursecode asc";
			
			rs = database.rawQuery(sql, null);
			
			
			 // Grouping compares each row only with the one before it, so it depends on the ORDER
			 // BY keeping one training's rows, and one course code's rows, next to each other. For
			 // example, rows (T1,C1,cw5), (T1,C1,cw6), (T1,C2,cw7), (T2,C1,cw8) give T1 with
			 // C1[cw5,cw6] and C2[cw7], and T2 with C1[cw8].
			 while (rs.moveToNext()){
				 int trainingid = rs.getInt(rs.getColumnIndex("trainingid"));
				 String coursecode = rs.getString(rs.getColumnIndex("coursecode"));
				 int coursetype = rs.getInt(rs.getColumnIndex("coursetype"));
				 // The first row always makes a Training because tr starts null.
				 if (tr == null || tr.getTrainingId() != trainingid){
					 tr = new Training(database);
					 tr.setTrainingId(rs.getInt(rs.getColumnIndex("trainingid")));
					 tr.setTrainingName(rs.getString(rs.getColumnIndex("trainingname")));
					 tr.setTrainingYear(rs.getInt(rs.getColumnIndex("trainingyear")));
					 trainings.add(tr);
					 // 新的培训从新的课程开始，即使课程代码与上一行相同
					 course = null;
				 }
				 
				 // Within one training a course is identified by its code alone; course is null
				 // after a training change, so the first row of a training always starts a course.
				 if (course == null || !course.getCourseCode().equals(coursecode)){
					 course = new Course(database);
					 course.setCourseCode(rs.getString(rs.getColumnIndex("coursecode")));
					 course.setCourseName(rs.getString(rs.getColumnIndex("coursename")));
					 course.setCourseTime(rs.getString(rs.getColumnIndex("coursetime")));
					 course.setCourseType(rs.getInt(rs.getColumnIndex("coursetype")));
					 course.setOiid(Long.valueOf(rs.getLong(rs.getColumnIndex("oiid"))));
					 course.setProgress(rs.getInt(rs.getColumnIndex("progress")));
					 course.setFixRate(rs.getDouble(rs.getColumnIndex("fixrate")));
					 course.setUserId(rs.getInt(rs.getColumnIndex("userid")));
					 course.setTrainingId(rs.getInt(rs.getColumnIndex("trainingid")));
					 tr.addCourse(course);
				 }
				 
				 // Each row yields exactly one Courseware, and its oiid comes from the current
				 // course and not from the row.
				 Courseware cw = new Courseware(database);
				 cw.setFileSize(rs.getLong(rs.getColumnIndex("filesize")));
				 cw.setCoursewareId(rs.getInt(rs.getColumnIndex("coursewareid")));
				 cw.setOiid(course.getOiid().longValue());
				 cw.setCoursewareName(rs.getString(rs.getColumnIndex("coursewarename")));
				 // Records listed here get an empty mp4 URL, not the one stored in cw_download.
				 cw.setMp4Url("");
				 course.addCourseware(cw);
			 }
			 rs.close();
			 return trainings;
		}catch(Exception e){
			Log.d(TAG, "getDownloaded:"+e.toString(), e);
		}finally{
			if (rs != null && !rs.isClosed()){
				rs.close();
			}
		}
		
		// Only reached after an exception, and it returns whatever trainings were built before the
		// failing row.
		return trainings;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public long getDownloadDate() {
		return downloadDate;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	public String getFilePath() {
		return filePath;
	}
	
	public int getDownloadStatus() {
		return downloadStatus;
	}
	/**
	 * 取得所有等待下载或正在下载中的课件列表
	 */
	public ArrayList getUnfinished(){
		// Rows that are downloading (1) come before waiting ones (0), then by insertion order. For
		// example, ids 3 (status 0), 5 (status 1) and 4 (status 0) come back as 5, 3, 4.
		ArrayList retVal = new ArrayList();
		Cursor rs = null;
		try{
			String sql = "select * from cw_download where downloadstatus = 0 or downloadstatus = 1 order by downloadstatus desc,_id asc";
			rs = database.rawQuery(sql, null);
			
			
			 while (rs.moveToNext()){
				 CoursewareDownloadRecord o = new CoursewareDownloadRecord(context,database);
				 o.setId(rs.getInt(rs.getColumnIndex("_id")));
				 o.setCoursewareId(rs.getInt(rs.getColumnIndex("coursewareid")));
				 o.setQuality(rs.getInt(rs.getColumnIndex("quality")));
				 o.setDownloadKey(rs.getString(rs.getColumnIndex("downloadkey")));
				 o.setDownloadDate(rs.getLong(rs.getColumnIndex("downloaddate")));
				 o.setFileSize(rs.getLong(rs.getColumnIndex("filesize")));
				 o.setDownloadedBytes(rs.getLong(rs.getColumnIndex("downloadedbytes")));
				 o.setFilePath(rs.getString(rs.getColumnIndex("filepath")));
				 o.setDownloadStatus(rs.getInt(rs.getColumnIndex("downloadstatus")));
				 o.setUrl(rs.getString(rs.getColumnIndex("url")));
				 retVal.add(o);
			 }
			 rs.close();
			 return retVal;
		}catch(Exception e){
			Log.d("CoursewareDownload.getDownloading", e.toString());
		}finally{
			if (rs != null && !rs.isClosed()){
				rs.close();
			}
		}
		
		// Reached only on an exception, with the records read so far.
		return retVal;
		
	}
	
	/**
	 * 取得所有已下载完毕的课件列表
	 */
	public ArrayList getFinished(){
		// Finished rows only, oldest _id first; each new record shares this instance's context and
		// database.
		ArrayList retVal = new ArrayList();
		Cursor rs = null;
		try{
			String sql = "select * from cw_download where downloadstatus = 2 order by _id asc";
			rs = database.rawQuery(sql, null);
			while (rs.moveToNext()){
				 CoursewareDownloadRecord o = new CoursewareDownloadRecord(context,database);
				 o.setId(rs.getInt(rs.getColumnIndex("_id")));
				 o.setCoursewareId(rs.getInt(rs.getColumnIndex("coursewareid")));
				 o.setQuality(rs.getInt(rs.getColumnIndex("quality")));
				 o.setDownloadKey(rs.getString(rs.getColumnIndex("downloadkey")));
				 o.setDownloadDate(rs.getLong(rs.getColumnIndex("downloaddate")));
				 o.setFileSize(rs.getLong(rs.getColumnIndex("filesize")));
				 o.setDownloadedBytes(rs.getLong(rs.getColumnIndex("downloadedbytes")));
				 o.setFilePath(rs.getString(rs.getColumnIndex("filepath")));
				 o.setDownloadStatus(rs.getInt(rs.getColumnIndex("downloadstatus")));
				 o.setUrl(rs.getString(rs.getColumnIndex("url")));
				 retVal.add(o);
			 }
			 rs.close();
			 return retVal;
		}catch(Exception e){
			Log.d("CoursewareDownload.getDownloading", e.toString());
		}finally{
			if (rs != null && !rs.isClosed()){
				rs.close();
			}
		}
		
		return retVal;
	}
	/**
	 * 从数据库读取下一个等待下载的课件
	 */
	public boolean loadNextToBeDownload(){
		boolean retVal = false;
		String sql = "select * from cw_download where "
					+" downloadstatus = 0 order by _id asc";
		Cursor rs = null;
		try{
			rs  = database.rawQuery(sql, null);
			 if (rs.moveToFirst()){
				 retVal = true;
				 setId(rs.getInt(rs.getColumnIndex("_id")));
				 setCoursewareId(rs.getInt(rs.getColumnIndex("coursewareid")));
				 setQuality(rs.getInt(rs.getColumnIndex("quality")));
				 setDownloadKey(rs.getString(rs.getColumnIndex("downloadkey")));
				 setDownloadDate(rs.getLong(rs.getColumnIndex("downloaddate")));
				 setFileSize(rs.getLong(rs.getColumnIndex("filesize")));
				 setDownloadedBytes(rs.getLong(rs.getColumnIndex("downloadedbytes")));
				 setFilePath(rs.getString(rs.getColumnIndex("filepath")));
				 setDownloadStatus(rs.getInt(rs.getColumnIndex("downloadstatus")));
				 setUrl(rs.getString(rs.getColumnIndex("url")));
			 }
			 rs.close();
		}catch(Exception e){
			Log.d("CoursewareDownload.getNextToBeDownload", e.toString());
		}finally{
			if (rs != null && !rs.isClosed()){
				rs.close();
			}
		}
		return retVal;
	}
	
	/**
	 * 是否有课件正在被下载
	 */
	public boolean isDownloading(){
		boolean retVal = false;
		String sql = "select * from cw_download where "
					+" downloadstatus = 1 ";
		Cursor rs = null;
		try{
			rs  = database.rawQuery(sql, null);
			 retVal = rs.moveToFirst();
			 rs.close();
		}catch(Exception e){
			Log.d("CoursewareDownload.isDownloading", e.toString());
		}finally{
			if (rs != null && !rs.isClosed()){
				rs.close();
			}
		}
		return retVal;
	}
	/**
	 * 课件是否已经下载过并存在
	 */
	public boolean isDownloaded(){
		// Checks only the in-memory status and the file on disk, not the table, so a record must
		// be loaded or have its status set first.
		boolean retVal = false;
		if (downloadStatus == STATUS_FINISHED){
			File f = new File(filePath);
			retVal = f.exists();
		}
		return retVal;
	}
	public long getId() {
		return id;
	}
	/**
	 * Writes coursewareid, quality, filepath, downloadstatus and url from the fields; downloadkey,
	 * filesize, downloadedbytes and downloaddate are left for later updates. filePath and url must
	 * be non-null, because bindString rejects null and the insert is then skipped after a log
	 * line.
	 */
	public void add(){
		String sql = "insert into cw_download(coursewareid,quality,filepath,downloadstatus,url) " +
					 "values(?,?,?,?,?)";
		SQLiteStatement sm = null;
		try{
			sm = database.compileStatement(sql);
			sm.bindLong(1, this.coursewareId);
			sm.bindLong(2, this.quality);
			sm.bindString(3, this.filePath);
			sm.bindLong(4, downloadStatus);
			sm.bindString(5, url);
			// executeInsert returns the new row id, or -1 when the insert fails without throwing.
			this.setId(sm.executeInsert());
		}catch(Exception e){
			Log.d("CoursewareDownload.add", e.toString());
		}finally{
			if(sm != null)
				sm.close();
		}
	}
	
	/**
	 * Writes downloadKey, fileSize and downloadStatus from the fields into the row with this id.
	 */
	public void updateHead(){
		String sql = "update cw_download set downloadkey=?,filesize=?,downloadstatus=? where _id = ?";
		try{
			database.execSQL(sql,new Object[]{
					this.downloadKey,
					this.fileSize,
					this.downloadStatus,
					this.id
					});
			Log.d("CoursewareDownload.updatehead:", "FileSize:"+this.fileSize+",DownloadStatus="+this.downloadStatus+",id="+this.id);
		}
		catch(Exception e){
			Log.d("CoursewareDownload.updatehead", e.toString());
		}
	}
	/**
	 * Always sets status 1 whatever the field holds, so calling it after markFinished moves the
	 * row back to downloading.
	 */
	public void updateProgress(){
		String sql = "update cw_download set downloadstatus=1,downloadedbytes=? where _id = ?";
		try{
			database.execSQL(sql,new Object[]{
				this.downloadedBytes,
				this.id
			});
		}catch(Exception e){
			Log.d("CoursewareDownload.update", e.toString());
		}
	}
	/**
	 * Stores the current time in milliseconds, status 2 and an empty url, but only in the table.
	 * The downloadStatus, downloadDate and url fields keep their old values, so isDownloaded on
	 * this instance stays false until the status is set or the record is reloaded.
	 */
	public void markFinished(){
		String sql = "update cw_download set downloaddate=?,downloadstatus=2,Url='' where _id = ?";
		try{
			database.execSQL(sql,new Object[]{
				System.currentTimeMillis(),
				this.id
				});
		}catch(Exception e){
			Log.d("CoursewareDownload.update", e.toString());
		}
	}
	/**
	 * Saves the current filePath, typically after resolveFilePath has changed it.
	 */
	public void updateFilePath(){
		String sql = "update cw_download set filepath=? where _id = ?";
		try{
			database.execSQL(sql,new Object[]{
				this.filePath,
				this.id
				});
		}catch(Exception e){
			Log.d("CoursewareDownload.updatefilepath", e.toString());
		}
	}
	
	/**
	 * The row is deleted before the file is touched, so a failure while handling the file leaves
	 * the file on disk with no record.
	 */
	public void delete(){
		String sql = "delete from cw_download where _id = ?";
		try{
			database.execSQL(sql,new Object[]{
					this.id
				});
			File f = new File(this.filePath);
			if (f.exists()){
				f.delete();
			}
		}catch(Exception e){
			Log.d("CoursewareDownload.update", e.toString());
		}
	}
	/**
	 * 确定下载文件的保存路径
	 */
	public boolean resolveFilePath(){
		boolean retVal = true;
		UserSettingStore uss = new UserSettingStore(context,database);
		String settingDir = uss.getSetting(UserSettingStore.savePath);
        // A null or empty setting both mean that no directory was configured.
        if (settingDir == null || "".equals(settingDir)){
	        File folder =context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
	        if (folder == null){
	        	retVal = false;
	        }else{
		        if (this.coursewareId > 0){
		        	this.filePath = folder+"/"+this.coursewareId+".mp4";
		        }else{
		        	retVal = false;
		        }
	        }
        }else{
        	this.filePath = settingDir+"/"+this.coursewareId+".mp4";
        }
        return retVal;
	}
	
	 
	 /**
	  * Only the MEDIA_MOUNTED state counts, so storage mounted read-only returns false.
	  */
	 public boolean isExternalStorageMounted(){
		 boolean mExternalStorageAvailable = false;
		 String state = Environment.getExternalStorageState();
		 if (state.equals(Environment.MEDIA_MOUNTED)) {
		     // We can read and write the media
		     mExternalStorageAvailable = true;
		 }
		 return mExternalStorageAvailable;
	 } 
	 
	 
}
