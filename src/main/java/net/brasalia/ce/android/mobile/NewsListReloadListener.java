/*
 * Reload button of the news list. A click calls loadNews() on the activity again.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

class NewsListReloadListener implements View.OnClickListener {
    final ActivityNewsList activity;

    NewsListReloadListener(ActivityNewsList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // 重新装载新闻列表
        activity.loadNews();
    }
}
