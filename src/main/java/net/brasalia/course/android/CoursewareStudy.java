/*
 * Stores study progress per courseware of a course offering in the local SQLite table cw_study,
 * and totals study time by joining its rows to the course table on oiid. An instance holds one
 * row: load or loadLast fills the fields, setters change them, and add, update or updateDuration
 * write them back, the last two addressing the row by recordId. The aggregate methods work per
 * user and training, returning fixrate-weighted minutes, raw seconds per oiid for upload, or
 * zeroing the seconds. Each method catches any exception, logs it and returns 0, false or an empty
 * array instead of throwing.
 */
package net.brasalia.course.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursewareStudy {
	
	
	private String logTag = "CoursewareStudy";
	private SQLiteDatabase db;
	
	
	private int coursewareId;
	private int studySeconds;
	private long lastPosition;
	private int lastQuality;
	private long duration;
	private long lastDate;
	/**
	 * Primary key _id of the loaded row, used by update and updateDuration; it stays 0 unless
	 * load, loadLast or setRecordId sets it, and add does not set it.
	 */
	private int recordId;
	private Long oiId;
	
	public CoursewareStudy(SQLiteDatabase db) {
		this.db = db;
	}
	
	
	
	public long getDuration() {
		return duration;
	}
	
	
	/**
	 * Turns each row's seconds into minutes scaled by the course's fixrate and rounds per row
	 * before summing, so the total can differ from rounding the overall sum. Example: one row of
	 * 90 s at fixrate 1.0 gives round(1.5) = 2, and two such rows give 4, not 3.
	 */
	public long getSumStudyMinutes(int userId,int trainingId) {
		long value = 0;
		try {
			String sql = "select sum(round(cw_study.studyseconds * course.fixrate / 60.0)) from cw_study inner join course"
				    + " on cw_study.oiid = course.oiid where course.trainingid =  " + trainingId + " and userid = " + userId;
			
			SQLiteStatement statement = db.compileStatement(sql);		
			value = statement.simpleQueryForLong();
			
			statement.close();
		} catch (Exception ex) {
			Log.d(logTag, "getSumStudyMinutes", ex);
		}
		return value;
	}



	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}



	public void setDuration(long duration) {
		this.duration = duration;
	}



	public void setOiId(Long oiId) {
		this.oiId = oiId;
	}



	/**
	 * Copies every column of the row matching this oiid and coursewareid into the fields and
	 * returns true; with no match it returns false and leaves the fields as they were. If several
	 * rows match, only the first is used.
	 */
	public boolean load(long oiId,int coursewareId) {
		boolean ok = false;
		Cursor cursor = null;
		try {
			String sql = "select * from cw_study where oiid = " + oiId + " and coursewareid = " + coursewareId;
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				ok = true;
				setRecordId(cursor.getInt(cursor.getColumnIndex("_id")));
				setOiId(cursor.getLong(cursor.getColumnIndex("oiid")));
				setCoursewareId(cursor.getInt(cursor.getColumnIndex("coursewareid")));
				setLastDate(cursor.getLong(cursor.getColumnIndex("lastdate")));	
				setLastPosition(cursor.getLong(cursor.getColumnIndex("lastposition")));
				setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
				setLastQuality(cursor.getInt(cursor.getColumnIndex("lastquality")));
				setStudySeconds(cursor.getInt(cursor.getColumnIndex("studyseconds")));
			}		
			// Closed here on success; the finally block closes it only when an exception skipped
			// this line.
			cursor.close();
		} catch (Exception ex) {
			Log.d(logTag, "CoursewareStudy.get", ex);
		} finally {			
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return ok;
	}
	
	public long getLastPosition() {
		return lastPosition;
	}



	/**
	 * Sums raw seconds per oiid for this user's courses in the training, skipping rows without
	 * positive seconds, and returns one object per oiid with keys oiid and studyseconds. Example:
	 * rows of 30 s and 45 s under one oiid give studyseconds 75.
	 */
	public JSONArray getUploadStudyTime(int userId,int trainingId) {
		Cursor cursor = null;
		JSONArray jsonArray = new JSONArray();
		try {
			String sql = "select cw_study.oiid,sum(cw_study.studyseconds) as studyseconds from cw_study inner join course on cw_study.oiid = course.oiid "
		    + " where course.trainingid =  " + trainingId + " and userid = " + userId + " and cw_study.studyseconds > 0 group by cw_study.oiid";
			

			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("oiid", cursor.getLong(cursor.getColumnIndex("oiid")));
				jsonObject.put("studyseconds", cursor.getLong(cursor.getColumnIndex("studyseconds")));
				jsonArray.put(jsonObject);
			}
			cursor.close();
		} catch (Exception ex) {
			Log.d(logTag, "getUploadStudyTime", ex);
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return jsonArray;
	}



	public void setLastQuality(int lastQuality) {
		this.lastQuality = lastQuality;
	}



	public void setLastDate(long lastDate) {
		this.lastDate = lastDate;
	}



	public int getStudySeconds() {
		return studySeconds;
	}



	public void setStudySeconds(int studySeconds) {
		this.studySeconds = studySeconds;
	}



	/**
	 * Sets studyseconds to 0 on every cw_study row whose oiid belongs to a course of this training
	 * and user; positions, dates and durations are kept.
	 */
	public void zeroStudyTime(int userId,int trainingId) {
		try {
			String sql = "update cw_study set studyseconds = 0  where  oiid in " +
					"(select oiid from course where trainingid =  " + trainingId + " and userid = " + userId + ")";
			db.execSQL(sql);
		} catch (Exception ex) {
			Log.d(logTag, "zeroLocalStudytime", ex);
		}
	}



	public void setLastPosition(long lastPosition) {
		this.lastPosition = lastPosition;
	}



	public int getCoursewareId() {
		return coursewareId;
	}



	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}



	/**
	 * Picks the most recently studied courseware for the oiid: rows with lastdate 0 or less are
	 * excluded, the latest lastdate wins and ties go to the lowest _id. Example: lastdates 100
	 * (_id 5), 100 (_id 3) and 0 select _id 3.
	 */
	public boolean loadLast(long oiId) {
		boolean ok = false;
		Cursor cursor = null;
		try {
			String sql = "select * from cw_study where oiid = " + oiId + "  and lastdate > 0 order by lastdate desc,_id asc limit 0,1";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				ok = true;
				setRecordId(cursor.getInt(cursor.getColumnIndex("_id")));
				setOiId(cursor.getLong(cursor.getColumnIndex("oiid")));
				setCoursewareId(cursor.getInt(cursor.getColumnIndex("coursewareid")));
				setLastDate(cursor.getLong(cursor.getColumnIndex("lastdate")));
				setLastPosition(cursor.getLong(cursor.getColumnIndex("lastposition")));			
				setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
				setLastQuality(cursor.getInt(cursor.getColumnIndex("lastquality")));
				setStudySeconds(cursor.getInt(cursor.getColumnIndex("studyseconds")));
			}		
			cursor.close();
		} catch (Exception ex) {
			Log.d(logTag, "CoursewareStudy.getLast", ex);
		} finally {			
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return ok;
	}


	public long getSumStudyMinutesForUser(int userId){
		long value = 0;
		try {
		
			String sql = "select sum(round(cw_study.studyseconds * course.fixrate / 60.0)) from cw_study inner join course"
				    + " on cw_study.oiid = course.oiid where userid = " + userId;
			
			SQLiteStatement statement = db.compileStatement(sql);		
			value = statement.simpleQueryForLong();
			
			statement.close();
		} catch (Exception ex) {
			Log.d(logTag, "getSumStudyMinutes2", ex);
		}
		return value;
	}

	
	/**
	 * Inserts a new row from the current fields; the generated _id is not read back, so a later
	 * update or updateDuration acts on whatever recordId already holds.
	 */
	public void add() {
		try {
			String sql = "insert into cw_study(oiid,coursewareid,lastdate,lastposition,duration,lastquality,studyseconds) " +
					"values(?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[]{oiId,coursewareId,lastDate,lastPosition,duration,lastQuality,studySeconds});
			
		} catch (Exception ex) {
			Log.d("CoursewareStudy.add",ex.toString());
		}
	}
	
	public void updateDuration() {
		try {
			String sql = "update cw_study set duration=? where _id = ?";
			db.execSQL(sql, new Object[]{duration,recordId});
			
		} catch (Exception ex) {
			Log.d("CoursewareStudy.updateDuration",ex.toString());
		}
	}
	
	/**
	 * Writes lastdate, lastposition, lastquality and studyseconds only; duration is written by
	 * updateDuration. An unknown recordId matches no row and raises no error.
	 */
	public void update() {
		try {
			String sql = "update cw_study set lastdate=?,lastposition=?,lastquality=?,studyseconds=? where _id = ?";
			db.execSQL(sql, new Object[]{lastDate,lastPosition,lastQuality,studySeconds,recordId});
			
		} catch (Exception ex) {
			Log.d("CoursewareStudy.update",ex.toString());
		}
	}
}
