/*
 * Handles the three items of a course's option dialog: 0 plays, 1 downloads and 2 opens exercises.
 * Play and download first read the network type from the activity. On Wi-Fi, or for play when
 * every courseware is already downloaded, the action runs at once. On NET_MOBILE or NET_NONE a
 * stored user setting decides the next step: either a confirm prompt, whose OK listener sets a
 * confirmed flag on the activity, or a tip dialog that leads to the settings screen. The confirmed
 * flags live on the activity, so after one confirmation later clicks skip the prompt.
 */
package net.brasalia.ce.android.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import net.brasalia.course.android.Course;
import net.brasalia.course.android.CoursewareDownloadRecord;
import net.brasalia.course.android.UserSettingStore;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

//选项卡面版监听器
class CourseOptionListener implements DialogInterface.OnClickListener {

    private final Course course;
    /**
     * The course as JSON; play sends its string form to the player activity as the course extra.
     */
    private final JSONObject courseJson;
    final CourseChildClickListener owner;
    
    CourseOptionListener(CourseChildClickListener owner, Course course, JSONObject json){
        this.owner = owner;
        this.course = course;
        this.courseJson = json;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Read once per click, before the switch, and shared by the play and download branches;
        // any value other than NET_WIFI, NET_MOBILE or NET_NONE ends in a toast.
        int connstatus = owner.activity.getNetworkType();
        Log.d(owner.activity.tag, "connstatus="+connstatus);
        switch(which){
        case 0://播放
            if(course.getCoursewares().size()>0){
                Intent intent;
                // Enhanced play is on only when the stored setting equals the string true; a null
                // or any other value picks the standard player.
                Boolean enhancedplay = false;
                String enhancedplaysetting = owner.activity.settings.getSetting(UserSettingStore.playEnhanced);
                if("true".equals(enhancedplaysetting))
                    enhancedplay = true;
                if(enhancedplay)
                    intent = new Intent(owner.activity, ActivityCoursewarePlayVitamio.class);
                else
                    intent = new Intent(owner.activity, ActivityCoursewarePlay.class);
                intent.putExtra("course", courseJson.toString());
                // A courseware counts only when its record exists and is marked downloaded.
                // Example: 4 coursewares with 3 downloaded gives 3 != 4, so the network rules
                // below still apply.
                CoursewareDownloadRecord cdr = new CoursewareDownloadRecord(owner.activity, owner.activity.db);
                int downloadedCount = 0;
                for(int i=0;i<course.getCoursewares().size();i++){
                    if(cdr.loadByCoursewareId(course.getCourseware(i).getCoursewareId()))
                        if(cdr.isDownloaded())
                            downloadedCount++;
                }
                Boolean downloaded = false;
                if(downloadedCount == course.getCoursewares().size()) downloaded = true;
                // A complete local copy lets play start even without Wi-Fi.
                if(connstatus==owner.activity.NET_WIFI || downloaded){//wifi 或者本地下载课件已齐
                    owner.activity.startActivity(intent);
                } else if(connstatus==owner.activity.NET_MOBILE || connstatus==owner.activity.NET_NONE){
                    //3g或未确认网络状态
                    String is3gplay = 
                        new UserSettingStore(owner.activity, owner.activity.db).getSetting(UserSettingStore.play3g);
                    // Mobile play is allowed only when the play3g setting equals the string true.
                    if("true".equals(is3gplay)){
                        // Once activity.play3gConfirmed is set, play starts without asking.
                        // PlayIntentListener sets it when the user confirms.
                        if(!owner.activity.play3gConfirmed){
                            AlertDialog prompt = new AlertDialog.Builder(owner.activity)
                                .setTitle("确认")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(owner.activity.resources.getString(R.string.tips_3g_network_to_play_media))
                                .setPositiveButton(R.string.button_text_ok, new PlayIntentListener(this, intent))
                                .setNegativeButton(R.string.button_text_cancel, new NegativeDismissListener(this))
                                .create();
                            // Touching outside does not close the confirm prompt, so the user must
                            // press a button; the tip dialog below can be closed by an outside
                            // touch.
                            prompt.setCanceledOnTouchOutside(false);
                            prompt.show();
                        } else {
                            owner.activity.startActivity(intent);
                        }
                    } else {
                        // Mobile play is off in the settings, so the single OK button leads to the
                        // settings screen and nothing plays.
                        AlertDialog prompt = new AlertDialog.Builder(owner.activity)
                            .setTitle(owner.activity.resources.getString(R.string.title_dialog_tip))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(owner.activity.resources.getString(R.string.tips_3g_network_to_play_media_disabled))
                            .setPositiveButton(R.string.button_text_ok, new SettingsNavigateListener(this))
                            .create();
                        prompt.setCanceledOnTouchOutside(true);
                        prompt.show();
                    }
                } else {
                    Toast.makeText(owner.activity.getApplication(), "无法确认网络状态", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(owner.activity.getApplication(), R.string.error_no_mp4_courseware, Toast.LENGTH_SHORT).show();
            }
            break;
        case 1://下载
            // Download has no local-copy shortcut: only Wi-Fi starts it at once.
            if(course.getCoursewares().size()>0){
                if(connstatus==owner.activity.NET_WIFI){//wifi
                    owner.activity.downloadCourses(course);
                } else if(connstatus==owner.activity.NET_MOBILE || connstatus==owner.activity.NET_NONE){
                    //3g或未确认网络状态
                    String is3gdownload = 
                        new UserSettingStore(owner.activity, owner.activity.db).getSetting(UserSettingStore.download3g);
                    // Mobile download is allowed only when the download3g setting equals the
                    // string true, which is checked separately from the play setting.
                    if("true".equals(is3gdownload)){
                        // Once StartDownloadListener has set activity.download3gConfirmed, later clicks
                        // download without asking again.
                        if(!owner.activity.download3gConfirmed){
                            AlertDialog prompt = new AlertDialog.Builder(owner.activity)
                                .setTitle(owner.activity.resources.getString(R.string.title_dialog_confirm))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(owner.activity.resources.getString(R.string.tips_3g_network_to_download_media))
                                .setPositiveButton(R.string.button_text_ok, new StartDownloadListener(this, course))
                                .setNegativeButton(R.string.button_text_cancel, new DownloadCancelListener(this))
                                .create();
                            // Outside touches cannot close this prompt, so the user must press OK
                            // or cancel.
                            prompt.setCanceledOnTouchOutside(false);
                            prompt.show();
                        } else {
                            owner.activity.downloadCourses(course);
                        }
                    } else {
                        // Mobile download is off, so OK leads to the settings screen and nothing
                        // is downloaded.
                        AlertDialog prompt = new AlertDialog.Builder(owner.activity)
                            .setTitle(owner.activity.resources.getString(R.string.title_dialog_tip))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(owner.activity.resources.getString(R.string.tips_3g_network_to_download_media_disabled))
                            .setPositiveButton(R.string.button_text_ok, new SettingsNavigateDownloadListener(this))
                            .create();
                        prompt.setCanceledOnTouchOutside(true);
                        prompt.show();
                    }
                } else {
                    Toast.makeText(owner.activity.getApplication(), "无法确认网络状态", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(owner.activity.getApplication(), R.string.error_no_mp4_courseware, Toast.LENGTH_SHORT).show();
            }
            break;
        case 2://练习
            // Only course type 0 has exercises; the exercise activity gets the training id, course
            // code and course name as extras. Any which value other than 0, 1 or 2 matches no case
            // and does nothing.
            if(course.getCourseType()==0){
                Intent intent = new Intent(owner.activity, ActivityCourseExercise.class);
                intent.putExtra("tid", course.getTrainingId());
                intent.putExtra("coursecode", course.getCourseCode());
                intent.putExtra("coursename", course.getCourseName());
                owner.activity.startActivity(intent);
            } else
                Toast.makeText(owner.activity.getApplication(), R.string.tips_no_exercise, Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
