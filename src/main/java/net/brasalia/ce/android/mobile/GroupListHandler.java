/*
 * Moves from the group-list loading screen to the pre-login screen. Message 1319 means a fresh
 * list is in activity.groupListJson, which is saved as the offline groups setting and passed on.
 * Message 1321 means the request failed, so the string in activity.groupList is parsed instead.
 * The screen simply closes when that string is null or is not valid JSON.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import net.brasalia.course.android.UserSettingStore;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

// 响应后台任务，显示提示
class GroupListHandler extends Handler {
	
	final ActivityLoadGroupList activity;

	GroupListHandler(ActivityLoadGroupList activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 1319) {
			//将群组列表数据保存到本地可用设置中
			activity.keyValueStore.saveSetting(UserSettingStore.offlineGroups, activity.groupListJson.toString());
			
			Intent intent = new Intent(activity, ActivityPreLogin.class);
			// 将群组列表传递到登录界面
			intent.putExtra("grouplist", activity.groupListJson.toString());
			activity.startActivity(intent);
			activity.finish();
		} else if(message.what == 1321) {
			Toast.makeText(activity.getApplication(),
					activity.resources.getString(R.string.http_result_invalid_data), Toast.LENGTH_SHORT)
					.show();
			
			// 如果发现离线数据也没有，就直接关闭应用
			Log.d(activity.TAG, "offlinedata=" + activity.groupList);
			if (activity.groupList == null) {
				activity.finish();
			} else {
				try {
					// Parsing overwrites groupListJson; any parse failure is caught and only
					// finishes the activity.
					activity.groupListJson = new JSONObject(activity.groupList);
					// 转至登录界面，并将群组列表传递过去
					Intent intent = new Intent(activity, ActivityPreLogin.class);
					// 将群组列表传递到登录界面
					intent.putExtra("grouplist", activity.groupListJson.toString());
					activity.startActivity(intent);
					activity.finish();
				} catch (Exception e) {
					activity.finish();
				}
			}
		}
	}

}
