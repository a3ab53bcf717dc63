/*
 * Pages the topic list: onScroll flags when the last row is visible, and a later scroll-state
 * change loads more if the activity has more.
 */
package net.brasalia.ce.android.mobile;

import android.widget.AbsListView;

class TopicScrollListener implements AbsListView.OnScrollListener {
    final ActivityTopicList topicList;
    TopicScrollListener(ActivityTopicList activity) {
        topicList = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // 判断是否应该加载更多
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
            topicList.atBottom = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 判断是否应该加载更多
        if (topicList.atBottom && topicList.hasMore) {
            topicList.loadingMore = true;
            topicList.loadTopics();
        }
    }
}
