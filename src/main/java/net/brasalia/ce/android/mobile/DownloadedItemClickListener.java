/*
 * Acts on the choice picked from the option dialog of a downloaded course: option 0 opens a player
 * for the activity's current course, and option 1 deletes the offline coursewares. All state is
 * reached through outer.activity, which holds the course, the settings, the loading flag and the
 * shared alertDialog.
 */
package net.brasalia.ce.android.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import net.brasalia.course.android.UserSettingStore;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

/**
 * 点击下载完成列表中的项目
 *
 */
class DownloadedItemClickListener implements android.content.DialogInterface.OnClickListener {
	
	final DownloadedChildClickListener outer;
	
	DownloadedItemClickListener(DownloadedChildClickListener parent) {
		super();
		this.outer = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		switch(item) {
		case 0:  //立即播放课程
			// 将当前点击的课程对象转换为JSON对象，传递到播放界面
			JSONObject json = outer.activity.course.toJson();
			Log.d(outer.activity.tag, "downloaditem json:" + json);
			// With no JSON, no player is started and only a toast is shown.
			if (json != null) {
				Intent intent = null;
				String vitamio = outer.activity.settings.getSetting(UserSettingStore.playEnhanced);
				// Only the exact string "true" picks the Vitamio player; a missing setting (null)
				// or any other value falls back to the standard player.
				if ("true".equals(vitamio)) {//用户选择了增强播放
					intent = new Intent(outer.activity, ActivityCoursewarePlayVitamio.class);
				} else {
					intent = new Intent(outer.activity, ActivityCoursewarePlay.class);
				}
				
				intent.putExtra("course", json.toString());
				outer.activity.startActivity(intent);
			} else {
				Toast.makeText(outer.activity.getApplication(), R.string.error_downloaded_course_json_null, Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:  //删除所有的离线课件
			if(outer.activity.loading) {
				//正在刷新，只清空数据
				outer.activity.clearDownloads();
			} else {
				//提示确认删除
				outer.activity.alertDialog = new AlertDialog.Builder(outer.activity)
				.setTitle("确认")
				.setIcon(android.R.drawable.ic_dialog_alert)//标题旁的图标
				.setMessage(outer.activity.resources.getString(R.string.tips_confirm_delete_downloaded_media))
				.setPositiveButton(R.string.button_text_ok, new DeleteConfirmListener(this))
				.setNegativeButton(R.string.button_text_cancel, new DeleteCancelListener(this))
				.create();
				//点击对话框外部时关闭
				outer.activity.alertDialog.setCanceledOnTouchOutside(true);
				// The dialog is kept in activity.alertDialog before show(), so
				// DeleteCancelListener can dismiss this same instance.
				outer.activity.alertDialog.show();
			}
			break;
		default:
			break;
		}
	}
	
}
