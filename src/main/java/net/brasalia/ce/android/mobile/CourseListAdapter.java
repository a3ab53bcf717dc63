/*
 * Feeds an expandable list from the activity's shared courses list, with each Training a group and
 * each of its courses a child. Every position is an index straight into that list, so the list's
 * size and order decide what is drawn. Group rows show a training's name, status and progress, and
 * attach a select-course button. Child rows show a course's progress and hours. While drawing a
 * child, the adapter also checks each courseware's download record against the courseware's last
 * update, deletes stale records and colours the hours text by how many current downloads remain.
 */
package net.brasalia.ce.android.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.brasalia.course.android.Course;
import net.brasalia.course.android.Courseware;
import net.brasalia.course.android.CoursewareDownloadRecord;
import net.brasalia.course.android.Training;
import net.brasalia.ce.android.mobile2.R;

//load data & manage data adapter
class CourseListAdapter extends BaseExpandableListAdapter{
    private Context context;
    /**
     * Passed to each CoursewareDownloadRecord built while a child row is drawn.
     */
    private SQLiteDatabase database;
    final ActivityMyCourses activity;
    
    public CourseListAdapter(ActivityMyCourses activity, Context context, SQLiteDatabase database){
        super();
        this.activity = activity;
        this.database = database;
        this.context = context; 
    }
    
    /**
     * The group position picks the Training in activity.courses, and the child position is then
     * handed to that Training's getCourse.
     */
    public Course getCourse(int groupPosition, int childPosition){
        Training training = activity.courses.get(groupPosition);
        return training.getCourse(childPosition);
    }
    public Training getTraining(int groupPosition){
        return activity.courses.get(groupPosition);
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getCourse(groupPosition, childPosition);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the course's oiid, while getGroupId uses the plain group position.
        return getCourse(groupPosition, childPosition).getOiid();
    }
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_mycourses_course, null);
        Course course = getCourse(groupPosition, childPosition);
        TextView title = (TextView) view.findViewById(R.id.mycourses_course_title);
        TextView progressText = (TextView) view.findViewById(R.id.mycourses_course_progress_text);
        TextView courseTimeView = (TextView) view.findViewById(R.id.mycourses_course_course_time);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.mycourses_course_progress);
        progressBar.setProgress(course.getProgress());
        //如果该课程无课件，则显示删除线
        if(course.getCoursewares().size()==0){
            SpannableString struckName = new SpannableString(course.getCourseName());
            struckName.setSpan(new StrikethroughSpan(), 0, course.getCourseName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            title.setText(struckName);
        } else {
            title.setText(course.getCourseName());
        }
        Drawable drawable;
        // Course type 0 gets the first icon, and any other type gets the second.
        if(course.getCourseType()==0)
            drawable = activity.resources.getDrawable(R.drawable.ic_coursetype_0);
        else
            drawable = activity.resources.getDrawable(R.drawable.ic_coursetype_1);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        title.setCompoundDrawables(drawable, null, null, null);
        progressText.setText(course.getProgress()+"%");
        courseTimeView.setText(course.getCourseTime()+"学时");
        //统计已下载课件，已过期的下载课件将被删除
        CoursewareDownloadRecord cdr = new CoursewareDownloadRecord(context, database);
        ArrayList <Courseware> coursewares = course.getCoursewares();
        int downloaded = 0;
        for(int i=0;i<coursewares.size();i++){
            Courseware cw = coursewares.get(i);
            if(cdr.loadByCoursewareId(cw.getCoursewareId())){
                if(cdr.isDownloaded()){
                    Log.d(activity.tag, "downloaddate="+cdr.getDownloadDate()+",lastupdate="+cw.getLastUpdate());
                    // A download older than the courseware's last update is deleted and reported
                    // in a toast, and it is not counted, so drawing this row can delete records as
                    // a side effect.
                    if(cdr.getDownloadDate()<cw.getLastUpdate()){
                        cdr.delete();
                        Toast.makeText(activity.getApplication(), course.getCourseName()+"-"+
                                cw.getCoursewareName()+"已更新，本地下载课件已删除，请重新下载", Toast.LENGTH_SHORT).show();
                    } else
                        downloaded += 1;
                }
            }
        }
        // Colour of the hours text: all coursewares downloaded gives green, some gives yellow,
        // none gives black. Example: 3 coursewares with 2 current downloads gives yellow, and an
        // empty list leaves downloaded at 0, which gives black.
        if(downloaded>0)
            if(downloaded==coursewares.size())
                courseTimeView.setTextColor(Color.rgb(0x00, 0x80, 0x00)); //dark green
            else
                courseTimeView.setTextColor(Color.rgb(184, 152, 0)); //dark yellow
        else
            courseTimeView.setTextColor(Color.rgb(0, 0, 0)); //black
        
        return view;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        Training training = activity.courses.get(groupPosition);
        return training.getCourses().size();
    }
    @Override
    public Object getGroup(int groupPosition) {
        return getTraining(groupPosition);
    }
    @Override
    public int getGroupCount() {
        return activity.courses.size();
    }
    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are just positions, so they follow the order of activity.courses.
        return groupPosition;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_mycourses_training, null);
        TextView title = (TextView) view.findViewById(R.id.mycourses_training);
        Training training = activity.courses.get(groupPosition);
        ImageView indicator = (ImageView) view.findViewById(R.id.mycourses_training_indicator);
        // The arrow points down when the group is collapsed and up when it is expanded.
        if(!isExpanded){
            indicator.setImageResource(R.drawable.ic_arrow_down);
        } else {
            indicator.setImageResource(R.drawable.ic_arrow_up);
        }
        LinearLayout progresslayout = (LinearLayout) view.findViewById(R.id.layout_training_progress);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.mycourses_training_progress);
        TextView progressText = (TextView) view.findViewById(R.id.mycourses_training_progress_text);
        // The progress values are set on every row, even a row whose progress layout is hidden
        // just below.
        progressBar.setProgress(training.getProgress());
        progressText.setText(training.getProgress()+"%");
        // Any status other than 2 appends a fixed suffix to the name and hides the progress
        // layout; status 2 shows the plain name with progress.
        if(training.getStatus() != 2){//状态不是'已开通'
            title.setText(training.getTrainingName()+"（尚未开通）");
            progresslayout.setVisibility(View.GONE);
        } else {
            title.setText(training.getTrainingName());
            progresslayout.setVisibility(View.VISIBLE);
        }
        Button selectcourse = (Button) view.findViewById(R.id.mycourses_btn_select_course);
        // Each group view gets a new listener bound to this row's Training.
        selectcourse.setOnClickListener(new SelectCourseClickListener(this, training));
        // The button is hidden only when isSelectCourse is false; otherwise it keeps the
        // visibility set in the layout.
        if(!training.isSelectCourse())
            selectcourse.setVisibility(View.GONE);
        return view;
    }
    @Override
    public boolean hasStableIds() {
        return true;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
