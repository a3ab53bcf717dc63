/*
 * Switches the topic list to all topics. It resets the URL to the base list, turns off append
 * mode, clears the shown topics and loads the first page.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.view.View.OnClickListener;

import net.brasalia.ce.android.mobile2.R;

class TopicAllClickListener implements OnClickListener{
	final ActivityTopicList activity;
	
	TopicAllClickListener(ActivityTopicList activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.topicUrl = activity.resources.getString(R.string.api_url_topic_list);
		activity.appendMode = false;
		activity.clearTopics();
		
		activity.loadTopics();
				
	}

}
