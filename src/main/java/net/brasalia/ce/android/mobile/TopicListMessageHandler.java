/*
 * Turns a loaded topic page into list rows on the UI thread. It records whether a next page exists
 * and shows or hides the list footer to match. It maps each result to a row map, then either
 * builds a new adapter or, in append mode, adds to the existing rows and refreshes.
 */
package net.brasalia.ce.android.mobile;

import android.os.Handler;
import android.os.Message;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

class TopicListMessageHandler extends Handler {
	final ActivityTopicList activity;
	TopicListMessageHandler(ActivityTopicList activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1319) {
			// optString returns "null" for a JSON null value, so that text marks the last page;
			// any other value becomes the next URL.
			if (!"null".equals(activity.topicJson.optString("next"))) {
				activity.topicUrl = activity.topicJson.optString("next");
				activity.hasMore = true;
				// The count check keeps the footer from being added twice on later pages.
				if (activity.topicListView.getFooterViewsCount() == 0) {
					activity.topicListView.addFooterView(activity.footerView);
				}
			} else {
				if (activity.topicListView.getFooterViewsCount() > 0) {
					activity.topicListView.removeFooterView(activity.footerView);
				}
				activity.hasMore = false;
			}
			activity.results = activity.topicJson.optJSONArray("results");
			if (activity.results != null) {								
				if (!activity.appendMode) {
					// In append mode the new rows go onto the existing list that the current
					// adapter already shows.
					activity.topicItems = new ArrayList<Map<String, Object>>();
				}
				for (int i = 0; i < activity.results.length(); i++) {
					JSONObject topicObj = activity.results.optJSONObject(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("title", topicObj.optString("subject"));
					item.put("tid", topicObj.optInt("QuestionID"));
					item.put("author", topicObj.optString("author"));
					item.put("replies", topicObj.optInt("replies"));
					item.put("datetime", topicObj.optString("datetime"));
					activity.topicItems.add(item);
				}
				
				if (!activity.appendMode) {
					activity.topicAdapter = new SimpleAdapter(activity, 
							activity.topicItems, R.layout.view_topic, new String[] {
								"title", "author", "replies", "datetime"
							}, new int[] {R.id.topic_item_title, R.id.topic_author,
								R.id.topic_replies, R.id.topic_postdate});					
					activity.topicListView.setAdapter(activity.topicAdapter);
				} else {
					activity.topicAdapter.notifyDataSetChanged();
				}	
				
				// These flags are cleared only when the reply had a results array.
				activity.loading = false;
				activity.loadingMore = false;			
			}
		}
	}

}
