/*
 * Holds one saved login row from the user_login table. The load methods copy the first matching
 * row into the fields and decrypt the stored password with DesCipher. insert and update write the
 * fields back with the password encrypted. Loads log failures and return false. insert and update
 * log and swallow any exception, so callers get no signal of a failed write.
 */
package net.brasalia.course.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.brasalia.crypto.DesCipher;

public class UserLogin {	

	private SQLiteDatabase database = null;
	private Context context = null;
	private int id; 
	private int userId;	
	private String userName;
	private String password;
	private long lastDate; 	
	private String groupCode;
	private int loginType;	

	public UserLogin(Context context,SQLiteDatabase database){
		this.database = database;
		this.context = context;
	}	
	
	public int getUserId(){
		return this.userId;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setLastDate(long lastDate) {
		this.lastDate = lastDate;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	
	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}
	
	public String getUserName() {
		return this.userName ;
	}	
	
	public String getGroupCode() {
		return this.groupCode;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	/**
	 * Picks the newest row by lastdate for the group and login type. loginType is an int, so
	 * concatenating it into the SQL adds only digits. Returns true only when a row is read.
	 */
	public boolean loadByGroupAndType(String groupCode,int loginType){
		boolean found = true;	
		Cursor cursor = null;
		try{
			String sql = "select * from user_login where groupcode=? and logintype=" + loginType + " order by lastdate desc";
			cursor = database.rawQuery(sql , new String[]{groupCode});
			if(cursor.moveToFirst()){
				this.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				this.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
				this.setUserName(cursor.getString(cursor.getColumnIndex("username")));
				// If decryption throws, the catch returns false, but fields set on the lines above
				// keep their new values.
				this.setPassword(DesCipher.decrypt(cursor.getString(cursor.getColumnIndex("userpwd"))));
				this.setLastDate(cursor.getLong(cursor.getColumnIndex("lastdate")));
				this.setGroupCode(cursor.getString(cursor.getColumnIndex("groupcode")));
				this.setLoginType(cursor.getInt(cursor.getColumnIndex("logintype")));
			}else{
				found = false;
			}
			// Closing here and again in finally is guarded by isClosed, so the cursor is closed
			// once whether or not an exception occurs.
			cursor.close();
		}catch (Exception e) {
			found = false;			
			Log.d("UserLogin.get", e.toString());
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}			
		}		
		return found;
	}
	
	/**
	 * There is no ORDER BY, so if several rows match, which one is loaded is up to SQLite.
	 */
	public boolean loadByNameGroupAndType(String userName,String groupCode,int loginType){
		boolean found = true;	
		Cursor cursor = null;
		try{
			String sql = "select * from user_login where username = ? and groupcode = ? and logintype = " + loginType;
			cursor = database.rawQuery(sql , new String[]{userName,groupCode});
			if(cursor.moveToFirst()){
				this.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				this.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
				this.setUserName(cursor.getString(cursor.getColumnIndex("username")));
				this.setPassword(DesCipher.decrypt(cursor.getString(cursor.getColumnIndex("userpwd"))));
				this.setLastDate(cursor.getLong(cursor.getColumnIndex("lastdate")));
				this.setGroupCode(cursor.getString(cursor.getColumnIndex("groupcode")));
				this.setLoginType(cursor.getInt(cursor.getColumnIndex("logintype")));
			}else{
				found = false;
			}
			cursor.close();
		}catch (Exception e) {
			found = false;
			Log.d("UserLogin.get2", e.toString());
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}		
		return found;
	}
	
	
	
	/**
	 * found starts false and is set true only after a row is read, so an exception leaves it
	 * false.
	 */
	public boolean loadLastLogin(){
		boolean found = false;	
		Cursor cursor = null;
		try{
			cursor = database.rawQuery("select * from user_login order by lastdate desc ", null);
			if(cursor.moveToFirst()){
				this.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				this.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
				this.setUserName(cursor.getString(cursor.getColumnIndex("username")));
				this.setPassword(DesCipher.decrypt(cursor.getString(cursor.getColumnIndex("userpwd"))));
				this.setLastDate(cursor.getLong(cursor.getColumnIndex("lastdate")));
				this.setGroupCode(cursor.getString(cursor.getColumnIndex("groupcode")));
				this.setLoginType(cursor.getInt(cursor.getColumnIndex("logintype")));
				found = true;
			}else{
				found = false;
			}
			cursor.close();			
		}catch (Exception e) {
			
			Log.d("UserLogin.getLastLogin", e.toString());
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}				
		return found;
	}
	
	/**
	 * _id is left to the table. lastDate and the other fields must be set by the caller first,
	 * since insert writes whatever the fields hold.
	 */
	public void insert(){
		try {
			database.execSQL(
					"insert into user_login(userid,username,userpwd,groupcode,logintype,lastdate) values(?,?,?,?,?,?)",
					new Object[]{this.userId,this.userName,DesCipher.encrypt(this.password),
								this.groupCode,this.loginType,this.lastDate});
		} catch (Exception e) {
			Log.d("UserLogin.add", e.toString());
		}		
	}
	
	/**
	 * Matches rows on username, group code and login type and changes only the password and
	 * lastdate. If no row matches, nothing is written and no row is inserted.
	 */
	public void update(){		
		try {
			database.execSQL(				
					"update user_login set userpwd=?,lastdate=? where username = ? and groupcode = ? and logintype = ?",
					new Object[]{
								DesCipher.encrypt(this.password),
								this.lastDate,
								this.userName,
								this.groupCode,
								this.loginType});
		} catch (Exception e) {			
			Log.d("UserLogin.update", e.toString());
		}		
	}
}
