/*
 * Opens a chooser dialog when a course entry in ActivityMyCourses' expandable list is tapped. It
 * offers play and download, plus an after-class exercise item when exercises are enabled in app
 * settings. The Course model and the matching raw JSON entry are both looked up from the same
 * group and child positions, then handed to CourseOptionListener, which acts on the chosen item.
 */
package net.brasalia.ce.android.mobile;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import net.brasalia.course.android.Course;
import net.brasalia.course.android.Training;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

class CourseChildClickListener implements ExpandableListView.OnChildClickListener {
    final ActivityMyCourses activity;

    CourseChildClickListener(ActivityMyCourses activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        Training training = activity.courses.get(groupPosition);
        Course course = training.getCourse(childPosition);
        // courses and coursesArray must keep the same order, because one index pair selects from
        // both.
        JSONObject child = activity.coursesArray.optJSONObject(groupPosition).optJSONArray("courses").optJSONObject(childPosition);
        List<String> items = new ArrayList<>();
        items.add("播放课程");
        items.add("下载到本地");
        if (activity.appSettings.isExercise()) {
            items.add("课后练习");
        }
        AlertDialog functionChooser = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.title_courseware_select_function)
                .setItems(items.toArray(new String[]{}), new CourseOptionListener(this, course, child))
                .create();
        functionChooser.setCanceledOnTouchOutside(true);
        functionChooser.show();
        // Returning false reports the click as not consumed.
        return false;
    }
}
