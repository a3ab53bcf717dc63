/*
 * SQLiteOpenHelper that builds the course, training, study, download, login and settings tables on
 * a new database, and adds the minutesleft column when moving from version 1 to version 2. Most
 * columns are declared without a type, so SQLite stores each value with the type it is given. The
 * name and version come from the caller.
 */
package net.brasalia.course.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CeDatabaseHelper extends SQLiteOpenHelper {
    /**
     * minutesleft is already part of this definition, so a newly created database matches an
     * upgraded one without the alter step.
     */
    final String trainingTableSql = "create table training(userid,trainingid,trainingname,selectcourse,trainingyear,showorder,status,progress,minminutes,result,minutesleft)";
    /**
     * oiid is the primary key, so inserting a second row with the same oiid fails.
     */
    final String courseTableSql = "create table course(oiid long primary key,userid,trainingid,coursecode,coursename,coursetype,coursetime,progress,fixrate)";
    final String coursewareTableSql = "create table courseware(coursewareid,coursewarename,oiid,lastupdate)";
    final String studyTableSql = "create table cw_study(_id integer primary key autoincrement,oiid,coursewareid,lastdate,lastposition,duration,lastquality,studyseconds)";
    final String downloadTableSql = "create table cw_download(_id  integer primary key autoincrement,coursewareid,quality,downloadkey,downloaddate,filesize,downloadedbytes,filepath,downloadstatus,url)";
    final String loginTableSql = "create table user_login(_id  integer primary key autoincrement,userid,username,userpwd,groupcode,logintype,lastdate,lastversion)";
    final String settingTableSql = "create table user_setting(skey varchar(50) primary key,svalue)";

    /**
     * Used only by onUpgrade, to add the column to a training table created at version 1.
     */
    final String alterTrainingSql = "alter table training add column minutesleft";

    public CeDatabaseHelper(Context context, String name, int version) {
        // A null cursor factory selects the default cursor.
        super(context, name, null, version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表
        db.execSQL(trainingTableSql);
        db.execSQL(courseTableSql);
        db.execSQL(coursewareTableSql);
        db.execSQL(studyTableSql);
        db.execSQL(downloadTableSql);

        // 用户登录
        db.execSQL(loginTableSql);
        // 保存永久设置
        db.execSQL(settingTableSql);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from 1 to 2 changes the schema. Any other pair of versions leaves
        // the tables unchanged.
        if(oldVersion == 1 && newVersion == 2) {
            db.execSQL(alterTrainingSql);
        }
    }
}
