/*
 * Switches the topic list to the base topic URL with the query self=1. It then turns off append
 * mode, clears the shown topics and loads the first page.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.view.View.OnClickListener;

import net.brasalia.ce.android.mobile2.R;

class TopicSelfClickListener implements OnClickListener {
	final ActivityTopicList activity;	
	TopicSelfClickListener(ActivityTopicList activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.topicUrl = activity.resources.getString(R.string.api_url_topic_list) + "?self=1";
		activity.appendMode = false;
		activity.clearTopics();
		
		activity.loadTopics();
				
	}

}
