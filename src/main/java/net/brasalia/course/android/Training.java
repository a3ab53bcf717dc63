/*
 * Represents one training programme of a user, kept in the local training table and filled from
 * that table or from a server JSON object. load reads the row for a user and training pair, and
 * loadWithCourses also loads its courses through Course when the status is 2. getUserTrainings
 * builds one new Training per status-2 row of the user. parseJSON fills the fields and appends
 * each parsed course; add inserts a row and update rewrites the progress fields of an existing
 * one. The selectcourse flag is stored as an integer and read back as true only for 1.
 */
package net.brasalia.course.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Training {
	
	private String logTag = "Training";
	private SQLiteDatabase db;
	
	private int userId;
	private int trainingId;
	
	private int trainingYear;
	private int showOrder;
	private int progress;	
	private int status;
	private int minMinutes;
	private int minutesLeft;
	private String trainingName;
	private String result;
	
	/**
	 * Raw list; getCourse casts each element to Course, so any other element type fails there with
	 * ClassCastException.
	 */
	private ArrayList courses;
	private boolean selectCourse;
	

	
	
	public Training(SQLiteDatabase db) {
		this.db = db;
		
		courses = new ArrayList();
	}
	
	/**
	 * Only 1 maps to true; 0, 2 or any other value gives false.
	 */
	private boolean toBoolean(int value) {
		return value == 1 ? true : false;
	}
	 
	
	public int getMinutesLeft() {
		return minutesLeft;
	}

	public void setMinutesLeft(int minutesLeft) {
		this.minutesLeft = minutesLeft;
	}




	public void setResult(String result) {
		this.result = result;
	}


 	/**
 	 * Stores the given list itself, so later changes to the caller's list show through this
 	 * instance.
 	 */
 	public void setCourses(ArrayList courses) {
		this.courses = courses;
	}
 	
 	public void addCourse(Course course) {
 		this.courses.add(course);
 	}

 	public void setSelectCourse(boolean selectCourse) {
 		this.selectCourse = selectCourse;
 	}
 	 
	/**
	 * Like load, but when the stored status is 2 the course list is replaced by
	 * Course.queryByUserAndTraining for the same pair; for other statuses the current list is
	 * kept. Returns false with no fields changed when no row matches.
	 */
	public boolean loadWithCourses(int userId,int trainingId) {
		boolean ok = false;
		Cursor cursor = null;
		try {
			String sql = "select * from training where userid = " + userId + " and trainingid = " + trainingId;
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				ok = true;
				setUserId(userId);
				setTrainingId(trainingId);
				setShowOrder(cursor.getInt(cursor.getColumnIndex("showorder")));
				setTrainingName(cursor.getString(cursor.getColumnIndex("trainingname")));
				setSelectCourse(toBoolean(cursor.getInt(cursor.getColumnIndex("selectcourse"))));
				setTrainingYear(cursor.getInt(cursor.getColumnIndex("trainingyear")));
				setProgress(cursor.getInt(cursor.getColumnIndex("progress")));			
				setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				setMinMinutes(cursor.getInt(cursor.getColumnIndex("minminutes")));
				setResult(cursor.getString(cursor.getColumnIndex("result")));
				setMinutesLeft(cursor.getInt(cursor.getColumnIndex("minutesleft")));
				if (getStatus() == 2) {
					Course course = new Course(db);
					setCourses(course.queryByUserAndTraining(userId, trainingId));
				}
			}		
			cursor.close();
		} catch (Exception ex) {
			Log.d(logTag, "get:" + ex.toString(),ex);
		} finally {			
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return ok;
	}
	
	/**
	 * Every listed key is required: a missing or mistyped one throws, stops parsing and returns
	 * false, keeping the fields and courses set before the failure. Courses are appended to the
	 * existing list, so a second call adds to what is already held; a course whose parseFromJson
	 * returns false is skipped.
	 */
	public boolean parseJSON(JSONObject jsonObject) {
		boolean ok = false;
		try {
			setUserId(jsonObject.getInt("userid"));
			setTrainingId(jsonObject.getInt("trainingid"));
			setTrainingName(jsonObject.getString("trainingname"));
			
			setSelectCourse(jsonObject.getBoolean("selectcourse"));
			
			setTrainingYear(jsonObject.getInt("trainingyear"));
			setShowOrder(jsonObject.getInt("showorder"));
			setProgress(jsonObject.getInt("progress"));		
			
			setStatus(jsonObject.getInt("status"));
			
			setMinMinutes(jsonObject.getInt("minminutes"));
			setResult(jsonObject.getString("result"));
			setMinutesLeft(jsonObject.getInt("minutesleft"));
			
			JSONArray jsonArray = jsonObject.getJSONArray("courses");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonCObject = jsonArray.getJSONObject(i);
				Course course = new Course(db);
				if (course.parseFromJson(jsonCObject)) {
					addCourse(course);
				}
			}
			
			ok = true;
		} catch (Exception ex) {
			Log.d(logTag, "parseJSON:" + ex.toString(),ex);
		}
		return ok;
	}


	public int getMinMinutes() {
		return minMinutes;
	}

	public void setMinMinutes(int minMinutes) {
		this.minMinutes = minMinutes;
	}

	public void setTrainingName(String trainingName) {
		this.trainingName = trainingName;
	}
	
	/**
	 * Reads the row for the pair without touching courses; userId and trainingId come from the
	 * arguments, not the row. Returns false and leaves the fields unchanged when no row exists.
	 */
	public boolean load(int userId,int trainingId) {
		boolean ok = false;
		Cursor cursor = null;
		try {
			String sql = "select * from training where userid = " + userId + " and trainingid = " + trainingId;
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				ok = true;
				setUserId(userId);
				setTrainingId(trainingId);
				setShowOrder(cursor.getInt(cursor.getColumnIndex("showorder")));
				setTrainingName(cursor.getString(cursor.getColumnIndex("trainingname")));
				setSelectCourse(toBoolean(cursor.getInt(cursor.getColumnIndex("selectcourse"))));
				setTrainingYear(cursor.getInt(cursor.getColumnIndex("trainingyear")));
				setProgress(cursor.getInt(cursor.getColumnIndex("progress")));			
				setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				setMinMinutes(cursor.getInt(cursor.getColumnIndex("minminutes")));
				setResult(cursor.getString(cursor.getColumnIndex("result")));
				setMinutesLeft(cursor.getInt(cursor.getColumnIndex("minutesleft")));	
			}		
			cursor.close();
		} catch (Exception ex) {
			Log.d(logTag, "get:" + ex.toString(),ex);
		} finally {			
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return ok;
	}
	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public boolean isSelectCourse() {
		return selectCourse;
	}

	
	public int getTrainingId() {
		return trainingId;
	}

	public void setTrainingYear(int trainingYear) {
		this.trainingYear = trainingYear;
	}

	public String getTrainingName() {
		return trainingName;
	}

	public void setTrainingId(int trainingId) {
		this.trainingId = trainingId;
	}

	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public ArrayList getCourses() {
		return this.courses;
	}	
	
	/**
	 * Throws IndexOutOfBoundsException when index is outside the list.
	 */
	public Course getCourse(int index){
		return (Course)this.courses.get(index);
	}
	

	
	/**
	 * Returns only status-2 trainings of the user, highest showorder first, as new instances
	 * sharing this db with empty course lists; this instance's own fields are not changed. An
	 * empty list means no rows or an error.
	 */
	public ArrayList getUserTrainings(int userId){
		
		Cursor cursor = null;
		ArrayList userTrainings = new ArrayList();
		try {
			String sql = "select * from training where userid = " + userId + " and status = 2" +
					  " order by showorder desc ";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Training training = new Training(db);
				training.setUserId(userId);
				training.setTrainingId(cursor.getInt(cursor.getColumnIndex("trainingid")));
				training.setShowOrder(cursor.getInt(cursor.getColumnIndex("showorder")));
				training.setTrainingName(cursor.getString(cursor.getColumnIndex("trainingname")));
				training.setSelectCourse(toBoolean(cursor.getInt(cursor.getColumnIndex("selectcourse"))));
				training.setTrainingYear(cursor.getInt(cursor.getColumnIndex("trainingyear")));
				training.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
				training.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				training.setMinMinutes(cursor.getInt(cursor.getColumnIndex("minminutes")));
				training.setResult(cursor.getString(cursor.getColumnIndex("result")));
				training.setMinutesLeft(cursor.getInt(cursor.getColumnIndex("minutesleft")));
				
				userTrainings.add(training);
			}
			cursor.close();
		} catch (Exception ex) {
			Log.d(logTag, "getUserTrainings:" + ex.toString(), ex);
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return userTrainings;
	}
	
	
	/**
	 * Inserts a new row from all fields; selectCourse is bound as a Boolean, which Android stores
	 * as 1 or 0, so toBoolean reads it back correctly.
	 */
	public void add() {
		try {
			String sql = "insert into training(userid,trainingid,trainingname,selectcourse,trainingyear,showorder," +
					"status,progress,minminutes,result,minutesleft) " +
					"values(?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[]{userId,trainingId,trainingName,selectCourse,trainingYear,showOrder,status,
					progress,minMinutes,result,minutesLeft});
			
		} catch (Exception ex) {
			Log.d(logTag , "add : "+ex.toString(),ex);
		}
	}
 

	/**
	 * Rewrites minminutes, progress, status, result and minutesleft for the user and training
	 * pair; name, year, showorder and selectcourse keep their stored values. result is bound as a
	 * parameter, while the numbers are written into the SQL text. With no matching row nothing
	 * changes and no error is raised.
	 */
	public void update() {
		try {
			String sql = "update training set MinMinutes="+minMinutes+",progress = " + progress + ",status = " + status + ",result=?,minutesleft="+minutesLeft +
						" where userid = " + userId + " and trainingid = " + trainingId;
			db.execSQL(sql,new String[]{result});
		} catch (Exception ex) {
			Log.d(logTag , "update: "+ex.toString(),ex);
		}
	}
	

}
