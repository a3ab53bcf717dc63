/*
 * Handles a tap on a course row. It copies the row's coursecode and oiid to the activity, then
 * picks one of three outcomes: a cancel dialog for an enrolled course that is cancelable, a toast
 * for an enrolled course that is not, or a select dialog otherwise. The dialog's buttons call back
 * into the activity through this listener.
 */
package net.brasalia.ce.android.mobile;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

class CourseItemClickListener implements AdapterView.OnItemClickListener {
    final ActivitySelectCourse activity;

    CourseItemClickListener(ActivitySelectCourse activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // 点击的课程内容正好和索引相同
        JSONObject course = activity.courses.optJSONObject(i);
        // Both fields are set before any dialog opens, because the confirm listeners and worker
        // threads read them from the activity rather than getting them as arguments.
        activity.selectedCourse = course.optString("coursecode");
        activity.selectedOiid = course.optInt("oiid");
        // 确定用户是要选择还是要取消
        if (course.optInt("oiid") > 0) {
            if (course.optBoolean("cancelable")) {
                // 弹出选择框，用户选择之后确认取消
                AlertDialog dlg = new AlertDialog.Builder(activity)
                        .setTitle("取消课程")
                        .setMessage("确定取消本课程吗？")
                        .setPositiveButton("确定", new CourseCancelConfirmListener(this))
                        .setNegativeButton("取消", new CourseCancelDismissListener(this)).create();
                dlg.show();
            } else {
                Toast.makeText(activity, R.string.tips_course_cannot_cancel, Toast.LENGTH_SHORT).show();
            }
        } else {
            // 用户选择课程
            AlertDialog dlg = new AlertDialog.Builder(activity)
                    .setTitle("选择课程")
                    .setMessage("确定选择本课程吗？")
                    .setPositiveButton("确定", new CourseSelectConfirmListener(this))
                    .setNegativeButton("取消", new CourseSelectDismissListener(this)).create();
            dlg.show();
        }
    }
}
