/*
 * Holds one row of the SQLite course table together with the Courseware entries that share its
 * oiid. A course can be filled from a database row (loadByOiid), from a JSON object
 * (parseFromJson), or built in bulk (queryByUserAndTraining); toJson writes the same keys that
 * parseFromJson reads. Loading from the database always pulls the coursewares through
 * Courseware.listByOiid, so oiid is the link between the two tables. Errors are caught and logged,
 * and show up only as a false result, a null JSON object or a shorter list.
 */
package net.brasalia.course.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course {
	
	/**
	 * Log tag for every Log.d call in this class.
	 */
	private String TAG = "Course";
	
	/**
	 * Handed to each Courseware this class creates, so course and coursewares read the same
	 * database.
	 */
	SQLiteDatabase db;
	
	private int userId;
	private int trainingId;
	private String courseCode;
	private String courseName;
	private int courseType;
	private double fixRate;
	private String courseTime;
	private int progress;
	/**
	 * Boxed, so it is null until set; insert and toJson pass it on as it is.
	 */
	private Long oiid;
	
	/**
	 * Raw list whose elements are Courseware objects; getCourseware and toJson cast them back.
	 */
	private ArrayList coursewares;
	
	public Course(SQLiteDatabase sd) {
		db = sd;
		// Starts empty so addCourseware and parseFromJson can append before any load.
		coursewares = new ArrayList();
	}

	public void setFixRate(double fixRate) {
		this.fixRate = fixRate;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setOiid(Long oiid) {
		this.oiid = oiid;
	}
	
	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}

	public void setCoursewares(ArrayList coursewares) {
		this.coursewares = coursewares;
	}

	public void addCourseware(Courseware cw){
		coursewares.add(cw);
	}
	
	/**
	 * Reads the first row with this oiid and returns true only if one exists; when none matches,
	 * the fields keep their old values. On success the courseware list is replaced, not appended
	 * to, by listByOiid for the same oiid.
	 */
	public boolean loadByOiid(long oiid) {
		Cursor cursor = null;
		boolean f = false;
		try {
			String sql = "select * from course where  oiid = " + oiid;
			cursor = db.rawQuery(sql, null);
			if(cursor.moveToFirst()){
				setOiid(oiid);
				setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
				setTrainingId(cursor.getInt(cursor.getColumnIndex("trainingid")));
				setCourseCode(cursor.getString(cursor.getColumnIndex("coursecode")));
				setCourseName(cursor.getString(cursor.getColumnIndex("coursename")));
				setCourseType(cursor.getInt(cursor.getColumnIndex("coursetype")));
				setCourseTime(cursor.getString(cursor.getColumnIndex("coursetime")));
				setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
				setFixRate(cursor.getDouble(cursor.getColumnIndex("fixrate")));
				
				//Update coursewares
				Courseware courseware = new Courseware(db);
				setCoursewares(courseware.listByOiid(oiid));
				
				f = true;
			}
			cursor.close();
		} catch (Exception e) {
			Log.d(TAG, "get:" + e.toString(), e);
		} finally {
			// Closes the cursor only when an exception skipped the close inside the try.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return f;
	}
	
	/**
	 * Every scalar key is required; a missing one throws, so the result is false, but fields set
	 * before it keep their new values. Parsed coursewares are appended to the current list. An
	 * entry whose own parse fails is skipped without failing the course. For example, with three
	 * entries where the second lacks mp4url, two are added and true is returned.
	 */
	public boolean parseFromJson(JSONObject j){
		boolean r = false;
		try{
			setCourseCode(j.getString("coursecode"));
			setCourseName(j.getString("coursename"));
			setCourseTime(j.getString("coursetime"));
			setCourseType(j.getInt("coursetype"));
			setProgress(j.getInt("progress"));
			setOiid(j.getLong("oiid"));
			setUserId(j.getInt("userid"));
			setTrainingId(j.getInt("trainingid"));
			setFixRate(j.getDouble("fixrate"));
			
			JSONArray arr = j.getJSONArray("coursewares");
			for(int i = 0;i < arr.length();i++){
				JSONObject obj = arr.getJSONObject(i);
				Courseware cw = new Courseware(db);
				if(cw.parseFromJson(obj)){
					addCourseware(cw);
				}
			}
			r = true;
		}catch(Exception e){
			Log.d(TAG, "parseJSON:" + e.toString(), e);
		}
		return r;
	}
	
	public Long getOiid()
	{
		return this.oiid;
	}

	public void setTrainingId(int trainingId) {
		this.trainingId = trainingId;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	
	/**
	 * Returns true when at least one row has this oiid; the object's fields are not touched.
	 */
	public boolean existsByOiid(long oiid) {
		Cursor cursor = null;
		boolean r = false;
		try {
			String sql = "select * from course where  oiid = " + oiid;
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
	
	public String getCourseCode() {
		return courseCode;
	}

	public void setCourseType(int courseType) {
		this.courseType = courseType;
	}

	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getCourseTime() {
		return courseTime;
	}
	
	/**
	 * pos must be between 0 and size minus 1, or ArrayList.get throws.
	 */
	public Courseware getCourseware(int pos){
		return (Courseware) coursewares.get(pos);
	}

	public int getCourseType() {
		return courseType;
	}

	public int getProgress() {
		return progress;
	}

	public ArrayList getCoursewares() {
		return coursewares;
	}
	
	public int getTrainingId(){
		return this.trainingId;
	}
	
	/**
	 * Uses only its arguments and db, not this object's fields. It builds a new Course for each
	 * matching row, and each one runs its own courseware query. There is no ORDER BY. If an error
	 * stops the loop, the courses read so far are still returned.
	 */
	public ArrayList queryByUserAndTraining(int userId, int trainingId) {
		  ArrayList list = new ArrayList();
		  Cursor cursor = null;
		  try {
			  String sql = "select * from course where userid = " + userId + " and trainingid = " + trainingId;
			  cursor = this.db.rawQuery(sql, null);
			  while (cursor.moveToNext()) {
				  Course course = new Course(db);
				  course.setOiid(Long.valueOf(cursor.getLong(cursor.getColumnIndex("oiid"))));
				  course.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
				  course.setTrainingId(cursor.getInt(cursor.getColumnIndex("trainingid")));
				  course.setCourseCode(cursor.getString(cursor.getColumnIndex("coursecode")));
				  course.setCourseName(cursor.getString(cursor.getColumnIndex("coursename")));
				  course.setCourseType(cursor.getInt(cursor.getColumnIndex("coursetype")));
				  course.setCourseTime(cursor.getString(cursor.getColumnIndex("coursetime")));
				  course.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
				  course.setFixRate(cursor.getDouble(cursor.getColumnIndex("fixrate")));
				  Courseware courseware = new Courseware(this.db);
				  course.setCoursewares(courseware.listByOiid(course.getOiid().longValue()));

				  list.add(course);
		      }
		      cursor.close();
		    }catch(Exception e){
		    	Log.d(this.TAG, "get:" + e.toString(), e);
		    }finally{
		    	if ((cursor != null) && (!cursor.isClosed())){
		    		cursor.close();
		        }
		    }
		  return list;
	}
	
	/**
	 * Returns null if any put throws; courseware entries whose toJson gives null are left out of
	 * the array.
	 */
	public JSONObject toJson() {
		JSONObject j = new JSONObject();
		try {
			j.put("userid", userId);
			j.put("trainingid", trainingId);
			j.put("coursecode", courseCode);
			j.put("coursename", courseName);
			j.put("coursetime", courseTime);
			j.put("coursetype", courseType);
			j.put("progress", progress);
			j.put("oiid", oiid);
			j.put("fixrate", fixRate);

			JSONArray arr = new JSONArray();
			for(int i = 0; i < coursewares.size(); i++){
				Courseware cw = (Courseware)coursewares.get(i);
				JSONObject r = cw.toJson();
				if(r != null){
					arr.put(r);
				}
			}
			j.put("coursewares", arr);
		} catch (Exception e) {
			Log.d(TAG, "toJSON error", e);
			j = null;
		}
		return j;
	}

	/**
	 * Values are bound in the same order as the column list. Coursewares are not written here, and
	 * a failed insert is only logged.
	 */
	public void insert() {
		try {
			db.execSQL("insert into course(oiid,userid,trainingid,coursecode,coursename,coursetype,coursetime,progress,fixrate) values(?,?,?,?,?,?,?,?,?)",
					new Object[] { oiid, userId, trainingId, courseCode, courseName, courseType, courseTime, progress, fixRate });
		} catch (Exception e) {
			Log.d(TAG, "add : " + e.toString(), e);
		}
	}
	
	public void update(){
		try{
			// Writes only fixrate and progress for the row with this oiid; if oiid is null the
			// clause reads "oiid = null", which matches no row in SQL.
			String sql = "update course set FixRate=" + fixRate + ",progress = " + progress + " where oiid = " + oiid;
			db.execSQL(sql);
			Log.d(TAG, sql);
		}catch(Exception ex){
			Log.d(TAG, "update: " + ex.toString(), ex);
		}
	}
	
}
