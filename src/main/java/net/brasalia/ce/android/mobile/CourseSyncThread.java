/*
 * Background thread that fetches the user's trainings from the courses API and stores the raw
 * response on the activity. It then rebuilds activity.courses from that response and saves each
 * training and its courses to the database. Finally it sends message 1319 to the activity's
 * handler. A null or non-success response shows a toast instead, and neither of those paths sends
 * the message.
 */
package net.brasalia.ce.android.mobile;

import android.content.res.Resources;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import net.brasalia.course.android.Course;
import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.course.android.Training;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

//更新我的学习信息接口
class CourseSyncThread extends Thread {
    
    private final Resources resources;
    final ActivityMyCourses activity;
    
    CourseSyncThread(ActivityMyCourses activity, Resources resources){
        super();
        this.activity = activity;
        this.resources = resources;
    }
    
    @Override
    public void run(){
        JsonHttpClient client = JsonHttpClient.getInstance(activity.getApplication());
        activity.responseJson = client.get(resources.getString(R.string.api_url_mycourses));
        // The progress dialog is closed as soon as the request returns, whatever the result.
        if(activity.progressDialog!=null && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        if(activity.responseJson != null){
            String result = activity.responseJson.optString("result");
            if("success".equals(result)){
                JSONObject trainingJson;
                try {
                    // A fresh list replaces activity.courses before parsing, so trainings that
                    // fail parseJSON are left out, and an exception midway leaves only the
                    // trainings added so far.
                    activity.courses = new ArrayList<Training>();
                    activity.coursesArray = activity.responseJson.optJSONArray("results");
                    for(int c=0;c<activity.coursesArray.length();c++){
                        trainingJson = activity.coursesArray.optJSONObject(c);
                        Training training = new Training(activity.db);
                        if(training.parseJSON(trainingJson)){
                            // The lookup uses a separate Training, so this one keeps its parsed values.
                            // An existing row for this user and training id is updated; otherwise
                            // one is inserted.
                            if(new Training(activity.db).loadWithCourses(activity.appSettings.getLoginId(), training.getTrainingId())){
                                training.update();
                            } else {
                                training.add();
                            }
                            // 培训的课程也存入course表，已有的只更新进度
                            for(Object o : training.getCourses()){
                                Course course = (Course) o;
                                // Courses already stored under their oiid are updated, and the
                                // rest are inserted.
                                if(course.existsByOiid(course.getOiid())) course.update(); else course.insert();
                            }
                            activity.courses.add(training);
                        }
                    }
                } catch(Exception e){
                    Log.d(activity.tag, "process data error", e);
                    // A Toast needs a Looper on the calling thread, so this worker thread prepares
                    // one, shows the toast and runs loop(), which blocks the thread until the
                    // looper quits.
                    Looper.prepare();
                    Toast.makeText(activity.getApplication(), resources.getString(R.string.http_result_invalid_data), Toast.LENGTH_SHORT).show();
                    LooperQuitTask.schedule();
                    Looper.loop();
                }
                // Reached after success, and also after the error toast's loop returns.
                activity.handler.sendEmptyMessage(1319);
            } else {
                Looper.prepare();
                // The server's own msg text is shown when result is not success.
                Toast.makeText(activity.getApplication(), activity.responseJson.optString("msg"), Toast.LENGTH_LONG).show();
                LooperQuitTask.schedule();
                Looper.loop();
            }
        } else {
            Looper.prepare();
            Toast.makeText(activity.getApplication(), resources.getString(R.string.http_result_invalid_data), Toast.LENGTH_SHORT).show();
            LooperQuitTask.schedule();
            Looper.loop();
        }
    }
}
