/*
 * Backs the flat list of unfinished downloads, with one row per CoursewareDownloadRecord, read
 * once when the adapter is built. Each row looks up its courseware and parent course in the
 * database to build a title, and shows progress as a whole percentage. Building the adapter also
 * raises the activity's downloadCount to at least the number of unfinished records.
 */
package net.brasalia.ce.android.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.brasalia.course.android.Course;
import net.brasalia.course.android.Courseware;
import net.brasalia.course.android.CoursewareDownloadRecord;
import net.brasalia.ce.android.mobile2.R;

/**
 * 正在下载中的课程列表
 *
 */
class DownloadingAdapter extends BaseAdapter {
	
	final ActivityDownloadManage activity;

	private ArrayList tasks = null;

	//构造方法
    public DownloadingAdapter(ActivityDownloadManage activity) {
		super();
		this.activity = activity;
		//获取正在下载中的课件信息
		CoursewareDownloadRecord record = new CoursewareDownloadRecord(activity.getApplication(), activity.database);
		this.tasks = record.getUnfinished();
		//更新下载队列长度
		if(this.tasks.size() > activity.downloadCount) activity.downloadCount=this.tasks.size();
	}
    
	//返回指定位置的任务
	public CoursewareDownloadRecord getTask(int position) {
		return (CoursewareDownloadRecord) this.tasks.get(position);
	}

	@Override
	public int getCount() {
		return this.tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return getTask(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are courseware ids, not positions.
		return getTask(position).getCoursewareId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//获取View
		convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_downloading_items, null);
    	TextView titleView = (TextView) convertView.findViewById(R.id.downloading_item_title);
    	TextView percentView = (TextView) convertView.findViewById(R.id.downloading_item_status);
    	
    	CoursewareDownloadRecord item = getTask(position);
    	
    	Course course = new Course(activity.database);
    	Courseware courseware = new Courseware(activity.database);
    	// Both loads must succeed, with the courseware loaded first because its oiid selects the
    	// course; if either load fails, the title is left empty.
    	if(courseware.loadByCoursewareId(item.getCoursewareId()) && course.loadByOiid(courseware.getOiid())) {
    		titleView.setText(course.getCourseName() + "（" + courseware.getCoursewareName() + "）");
    	} else {
    		titleView.setText("");
    	}
    	
    	int percent = 0;
    	// The percentage is truncated to an integer: 250 of 1000 bytes gives 25, and a file size
    	// of 0 or less skips the division and shows 0%.
    	if(item.getFileSize() > 0) percent = (int) (item.getDownloadedBytes() * 100 / item.getFileSize());
    	percentView.setText("" + percent + "%");
        
        return convertView;
	}

}
