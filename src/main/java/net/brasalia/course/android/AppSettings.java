/*
 * Process-wide settings object built once from the first Activity passed in. The constructor picks
 * the database path, derives two widths from the display metrics, and loads the login, group,
 * exercise and title values from the app's private SharedPreferences. Each setter updates its
 * field and then commits the same key that the constructor reads, so a later process starts with
 * the saved value.
 */
package net.brasalia.course.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.File;

public class AppSettings {
    /**
     * Once set, the instance is kept, and the Activity passed to any later getInstance call is
     * ignored.
     */
    private static AppSettings instance = null;
    /**
     * The bare file name stays in use when external storage is unavailable or the db directory
     * cannot be created.
     */
    private String dbPath = "ce2.db";

    public static int MODE_ONLINE = 1;
    public static int MODE_OFFLINE = 2;
    public static int MODE_NONE = 0;

    /**
     * getDbVersion returns 2, which is the only new version that CeDatabaseHelper.onUpgrade
     * handles, moving a database from version 1.
     */
    private int dbVersion = 2;

    private int loginMode;
    private String loginName;
    private int loginId;
    private boolean exercise;
    private int scaledWidth, halfWidth;
    private String groupCode;
    private String groupName;
    private String title;
    private int loginType;

    private Resources resources;
    private DisplayMetrics metrics = new DisplayMetrics();

    private SharedPreferences prefs;

    private AppSettings(Activity activity) {
        this.resources = activity.getResources();

        // getExternalFilesDir returns null when shared external storage is not available.
        File extDir = activity.getExternalFilesDir(null);
        if(extDir != null) {
            File f = new File(extDir + "/db");
            if(!f.exists()) {
                f.mkdirs();
            }
            // Existence is checked again because mkdirs can fail. Only then is the absolute path
            // under the db directory used.
            if(f.exists())
                this.dbPath = f + "/ce2.db";
        }

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // xdpi is horizontal pixels per inch, so this is about 0.8 inch in pixels. For example,
        // xdpi 320.0 gives scaledWidth 256 and halfWidth 128, with fractions truncated.
        scaledWidth = (int) (metrics.xdpi * 0.8);
        halfWidth = scaledWidth/2;

        // The preferences file is named after the package, in private mode.
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        // Missing keys fall back to an empty string, 0 (MODE_NONE for the mode), false, or the
        // built-in title.
        loginName = prefs.getString("loginname", "");
        loginMode = prefs.getInt("loginmode", MODE_NONE);
        loginId = prefs.getInt("loginid", 0);
        groupCode = prefs.getString("groupcode", "");
        groupName = prefs.getString("groupname", "");
        loginType = prefs.getInt("logintype", 0);

        exercise = prefs.getBoolean("exercise", false);
        title = prefs.getString("title", "示例教育平台");
    }

    public static AppSettings getInstance(Activity act) {
        // The null check is not synchronized, so two threads calling this at the same time could
        // each build an instance.
        if(instance == null)
            instance = new AppSettings(act);
        return instance;
    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public void setLoginMode(int mode) {
        this.loginMode = mode;

        // commit writes synchronously and returns a success flag, which is ignored here and in
        // every other setter.
        SharedPreferences.Editor et = prefs.edit();
        et.putInt("loginmode", loginMode);
        et.commit();
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;

        SharedPreferences.Editor et = prefs.edit();
        et.putString("loginname", loginName);
        et.commit();
    }

    public void setExercise(boolean exercise) {
        this.exercise = exercise;

        SharedPreferences.Editor et = prefs.edit();
        et.putBoolean("exercise", exercise);
        et.commit();
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;

        SharedPreferences.Editor et = prefs.edit();
        et.putInt("loginid", loginId);
        et.commit();
    }

    public void setTitle(String title) {
        this.title = title;

        SharedPreferences.Editor et = prefs.edit();
        et.putString("title", title);
        et.commit();
    }

    public int getHalfWidth() {
        return halfWidth;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;

        SharedPreferences.Editor et = prefs.edit();
        et.putInt("logintype", loginType);
        et.commit();
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;

        SharedPreferences.Editor et = prefs.edit();
        et.putString("groupcode", groupCode);
        et.commit();
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;

        SharedPreferences.Editor et = prefs.edit();
        et.putString("groupname", groupName);
        et.commit();
    }

    public String getDbPath() {
        return dbPath;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public int getLoginId() {
        return loginId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExercise() {
        return exercise;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public int getLoginType() {
        return loginType;
    }

}
