/*
 * Holds one row of the SQLite courseware table, identified by oiid and coursewareid, where oiid
 * ties it to a Course. The load methods fill this object from a row, and listByOiid builds a new
 * object for each row. parseFromJson and toJson use the JSON keys id, title, mp4url, oiid and
 * lastupdate. The database loaders set mp4Url to the empty string, and fileSize is set only
 * through its setter.
 */
package net.brasalia.course.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class Courseware {

	/**
	 * Log tag for every Log.d call in this class.
	 */
	private String TAG = "Courseware";
	/**
	 * Shared with Course, which passes its own database in.
	 */
	private SQLiteDatabase db;
	private int courseWareId;
	private long fileSize;
	private String courseWareName;
	private String mp4Url;
	/**
	 * Same key as Course.oiid, used to find the coursewares of one course.
	 */
	private long oiid;
	private long lastUpdate;
	
	public Courseware(SQLiteDatabase sd) {
		db = sd;
	}
	
	public long getLastUpdate() {
		return this.lastUpdate;
	}

	public void setCoursewareId(int courseWareId) {
		this.courseWareId = courseWareId;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setCoursewareName(String courseWareName) {
		this.courseWareName = courseWareName;
	}
	
	/**
	 * Fills the fields from the first row that matches both keys and returns true only if such a
	 * row exists. Otherwise the fields keep their old values.
	 */
	public boolean loadByOiidAndCoursewareId(long oiid, int coursewareId) {
		Cursor cursor = null;
		boolean f = false;
		try {
			String sql = "select * from courseware where  oiid = " + oiid + " and coursewareid = " + coursewareId;
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				f = true;
				setCoursewareId(coursewareId);
				setOiid(oiid);
				setCoursewareName(cursor.getString(cursor.getColumnIndex("coursewarename")));
				setMp4Url("");
				setLastUpdate(cursor.getLong(cursor.getColumnIndex("lastupdate")));
			}
			cursor.close();
		} catch (Exception e) {
			Log.d(TAG, "get:" + e.toString(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return f;
	}
	
	/**
	 * JSON "id" maps to the courseware id and "title" to the name. All five keys are required, and
	 * the false result lets Course.parseFromJson skip this entry.
	 */
	public boolean parseFromJson(JSONObject j){
		boolean r = false;
		try{
			setCoursewareId(j.getInt("id"));
			setCoursewareName(j.getString("title"));
			setMp4Url(j.getString("mp4url"));
			setOiid(j.getLong("oiid"));
			setLastUpdate(j.getLong("lastupdate"));
			r = true;
		}catch(Exception e){
			Log.d(TAG, "parseJSON:" + e.toString(), e);
		}
		return r;
	}
	
	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setMp4Url(String mp4Url) {
		this.mp4Url = mp4Url;
	}
	
	/**
	 * "limit 0,1" takes one row at offset 0. The query has no ORDER BY, so if several oiids share
	 * this coursewareid, which row is returned is not fixed.
	 */
	public boolean loadByCoursewareId(int courseWareId) {
		Cursor cursor = null;
		boolean f = false;
		try {
			String sql = "select * from courseware where  coursewareid = " + courseWareId + " limit 0,1";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				f = true;
				setCoursewareId(courseWareId);
				setOiid(cursor.getLong(cursor.getColumnIndex("oiid")));
				setCoursewareName(cursor.getString(cursor.getColumnIndex("coursewarename")));
				setMp4Url("");
				setLastUpdate(cursor.getLong(cursor.getColumnIndex("lastupdate")));
			}
			cursor.close();
		} catch (Exception e) {
			Log.d(TAG, "get:" + e.toString(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return f;
	}
	
	/**
	 * True when a row matches both keys; the fields are left unchanged.
	 */
	public boolean existsByOiidAndCoursewareId(long oiid, int coursewareId) {
		Cursor cursor = null;
		boolean r = false;
		try {
			String sql = "select * from courseware where  oiid = " + oiid + " and coursewareid = " + coursewareId;
			cursor = db.rawQuery(sql, null);
			r = cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			Log.d(TAG, "exists:" + e.toString(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return r;
	}
	
	public long getOiid() {
		return oiid;
	}

	public void setOiid(long oiid) {
		this.oiid = oiid;
	}
	
	public int getCoursewareId() {
		return this.courseWareId;
	}
	
	/**
	 * Rows come in ascending coursewareid order. The list is empty when nothing matches, and it
	 * holds only the rows read before an error.
	 */
	public ArrayList listByOiid(long oiid) {
		ArrayList l = new ArrayList();
		Cursor cursor = null;
		try {
			String sql = "select * from courseware where  oiid = " + oiid + "  order by coursewareid";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Courseware cw = new Courseware(db);
				cw.setCoursewareId(cursor.getInt(cursor.getColumnIndex("coursewareid")));
				cw.setOiid(oiid);
				cw.setCoursewareName(cursor.getString(cursor.getColumnIndex("coursewarename")));
				cw.setMp4Url("");
				cw.setLastUpdate(cursor.getLong(cursor.getColumnIndex("lastupdate")));
				
				l.add(cw);
			}
			cursor.close();
		} catch (Exception e) {
			Log.d(TAG, "getByOiid:" + e.toString(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return l;
	}

	public String getCoursewareName() {
		return courseWareName;
	}

	public String getMp4Url() {
		return mp4Url;
	}

	/**
	 * Returns null on any exception, which Course.toJson checks for and leaves out.
	 */
	public JSONObject toJson() {
		JSONObject j = new JSONObject();
		try {
			j.put("id", courseWareId);
			j.put("mp4url", mp4Url);
			j.put("title", courseWareName);
			j.put("oiid", oiid);
			j.put("lastupdate",lastUpdate);
		} catch (Exception e) {
			j = null;
		}
		return j;
	}

	/**
	 * fileSize and mp4Url are not stored, so a reload gives back an empty mp4 URL. Errors are
	 * logged and ignored.
	 */
	public void insert() {
		try {
			// Four bound values in column order: coursewareid, coursewarename, oiid, lastupdate.
			db.execSQL("insert into courseware(coursewareid,coursewarename,oiid,lastupdate) values(?,?,?,?)",
					new Object[] { courseWareId, courseWareName, oiid, lastUpdate });
		} catch (Exception e) {
			Log.d(TAG, "add : " + e.toString(), e);
		}
	}

}
