/*
 * Reads and writes string settings as key and value rows in the user_setting table; the static
 * fields are the key names. getSetting returns null when the key is absent or the query fails, and
 * an empty string when the stored value is null. saveSetting uses that null to choose between
 * insert and update.
 */
package net.brasalia.course.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UserSettingStore {
	
	private String tag = "UserSetting"; 
	public static String savePath = "savepath";	
	public static String download3g = "download3g";
	public static String savePassword = "savepassword";
	public static String offlineGroups = "offlinegroups";
	public static String lastGroups = "lastgroups";

	public static String play3g = "play3g";
	public static String playTrueColor = "playtruecolor";	
	public static String playEnhanced = "playenhanced";

	private SQLiteDatabase database = null;
	private Context context = null;
		
	public UserSettingStore(Context context,SQLiteDatabase database){
		this.context = context;
		this.database = database;
	}
	
	public String getSetting(String key){
		String v = null;	
		Cursor cursor = null;		
		try {
			cursor = database.rawQuery("select svalue from user_setting where skey = ?" , new String[]{key});
			if(cursor.moveToFirst()){
				v = cursor.getString(cursor.getColumnIndex("svalue"));
				// Turns a stored null into "", so null always means no row, or an error.
				v = v==null?"":v;
			}else{
				v = null;
			}
			cursor.close();
		}catch (Exception e) {
			Log.e(tag, e.toString(), e);
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}		
		return v;
	}
	
	public void saveSetting(String key,String value){		
		// A failed lookup also returns null, so an existing key then takes the insert path; that
		// insert can fail, and the failure is only logged.
		if(getSetting(key) == null){
			try {
				database.execSQL("insert into user_setting(skey,svalue) values(?,?)", new String[]{
					key , value
				});
			} catch (Exception e) {
				
				Log.d(tag, "saveSetting:" + e.toString());
			}			
		}else{
			try {
				database.execSQL("update user_setting set svalue = ? where skey = ?", new String[]{
					value, key
				});
			} catch (Exception e) {
				
				Log.d(tag, "saveSetting:" + e.toString());
			}			
		}		
	}		
}
