/*
 * Feeds an expandable list of finished downloads, with one group per Training and one child row
 * per Course inside it. The list is loaded once, in the constructor, from the download records
 * keyed by the configured login id. Group and child views are inflated from layouts and filled
 * from those objects. A child row shows the course name, the summed size of its coursewares in
 * whole megabytes, and an icon picked by course type.
 */
package net.brasalia.ce.android.mobile;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.brasalia.course.android.Course;
import net.brasalia.course.android.Courseware;
import net.brasalia.course.android.CoursewareDownloadRecord;
import net.brasalia.course.android.Training;
import net.brasalia.ce.android.mobile2.R;

/**
 * 下载完成的课程列表
 *
 */
class DownloadedAdapter extends BaseExpandableListAdapter {
	
	final ActivityDownloadManage activity;
	
	/**
	 * Raw list holding Training objects, assigned only by the constructor; every getter casts the
	 * entry back to Training.
	 */
	private ArrayList groups = null;
	
	//构造方法
    public DownloadedAdapter(ActivityDownloadManage activity) {
		super();
		this.activity = activity;
		// The record helper works on the activity's shared database, and the query is keyed by the
		// login id from the app config.
		CoursewareDownloadRecord record = new CoursewareDownloadRecord(activity.getApplication(), activity.database);
		groups = record.getDownloadedCourses(activity.appConfig.getLoginId());
	}

	//返回子项目
	public Course getChildItem(int groupPosition ,int childPosition) {
		Training training = (Training) this.groups.get(groupPosition);
		return training.getCourse(childPosition);
	}
	
	//返回分组项目
	public Training getGroupItem(int groupPosition) {
		return (Training) this.groups.get(groupPosition);
	}

	//下面是必须实现的方法
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition , childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their own group, so the same id appears in every group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		//获取View
		convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_downloaded_items, null);
    	TextView titleView = (TextView) convertView.findViewById(R.id.downloaded_item_title);
    	TextView sizeView = (TextView) convertView.findViewById(R.id.downloaded_item_size);
        
    	Course course = getChildItem(groupPosition , childPosition);
        titleView.setText(course.getCourseName());
        
        ArrayList<Courseware> coursewares = course.getCoursewares();
        // Total size is the sum of each courseware's file size, shown in whole megabytes by
        // integer division: 1,572,864 bytes gives "1M", and anything under 1,048,576 bytes gives
        // "0M".
        long sumsize = 0;
        for(int i = 0;i< coursewares.size();i++) {
        	Courseware courseware = coursewares.get(i);
        	sumsize += courseware.getFileSize();
        }
        sizeView.setText(sumsize/(1024 * 1024) + "M");
        
        //根据课程类型显示不同的图标
        Drawable icon = null;
        // Type 0 gets its own icon; every other type value shares the second icon.
        if(course.getCourseType() == 0) {
        	icon = activity.resources.getDrawable(R.drawable.ic_coursetype_0);
        } else {
        	icon = activity.resources.getDrawable(R.drawable.ic_coursetype_1);
        }
        // 这一步必须要做,否则不会显示.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        titleView.setCompoundDrawables(icon, null, null, null);
        
        return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child count is the size of the training's course list, so getChildItem can be called
		// with any child position below it.
		return getGroupItem(groupPosition).getCourses().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_downloaded_training, null);

		TextView titleView = (TextView) convertView.findViewById(R.id.downloaded_training);
		// Reads the training name straight from the list, the same lookup getGroupItem performs.
		titleView.setText(((Training)this.groups.get(groupPosition)).getTrainingName());
        
        ImageView indicator = (ImageView) convertView.findViewById(R.id.downloaded_training_indicator);
        // The indicator is chosen from the expanded flag on each call: a down arrow while
        // collapsed, an up arrow while expanded.
        if(!isExpanded) {
        	indicator.setImageResource(R.drawable.ic_arrow_down);
        } else {
        	indicator.setImageResource(R.drawable.ic_arrow_up);
        }
        
        return convertView;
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
