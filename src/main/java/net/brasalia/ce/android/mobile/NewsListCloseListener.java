/*
 * Close button of the news list. A click calls finish() on the activity, with no confirmation.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

class NewsListCloseListener implements View.OnClickListener {
    final ActivityNewsList activity;
    
    NewsListCloseListener(ActivityNewsList activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // 直接把自己关闭
        activity.finish();
    }
}
