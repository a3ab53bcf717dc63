/*
 * Shows one row per course object in a JSON array for course selection. getView reads each
 * object's fields, picks one of two type icons and shows the course hours. It turns the hours text
 * green for courses whose oiid is positive.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.brasalia.ce.android.mobile2.R;

import org.json.JSONArray;
import org.json.JSONObject;

class SelectCourseAdapter extends BaseAdapter {
	final ActivitySelectCourse activity;
	private JSONArray courseList;
	public SelectCourseAdapter(ActivitySelectCourse activity, JSONArray courseList) {
		this.activity = activity;
		this.courseList = courseList;
	}
	
	public JSONObject getCourseObject(int position) {
		// optJSONObject gives null when the index is out of range or the entry is not an object.
		return courseList.optJSONObject(position);
	}
	
	@Override
	public int getCount() {
		return courseList.length();
	}

	@Override
	public Object getItem(int position) {
		return getCourseObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_selectcourse_course, null);
		JSONObject course = getCourseObject(position);		
		
		TextView textView = (TextView) v.findViewById(R.id.select_course_title);
		TextView textInfo = (TextView) v.findViewById(R.id.select_course_course_time);			
		textView.setText(course.optString("coursename"));
		
		Drawable icon = null;
		// optInt gives 0 for a missing or non-numeric coursetype, so such courses get the type-0
		// icon.
		if (course.optInt("coursetype") == 0) {
			icon = activity.resources.getDrawable(R.drawable.ic_coursetype_0);
		} else {
			icon = activity.resources.getDrawable(R.drawable.ic_coursetype_1);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
		// before it is called.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		textView.setCompoundDrawables(icon, null, null, null);
		// For coursetime "40" this shows "40学时"; a missing field gives just "学时".
		String courseTime = course.optString("coursetime") + "学时";
		textInfo.setText(courseTime);
		// Otherwise the freshly inflated view keeps the layout's default color.
		if (course.optInt("oiid") > 0) {
			textInfo.setTextColor(Color.rgb(0, 128, 0));
		}
		return v;
	}

}
