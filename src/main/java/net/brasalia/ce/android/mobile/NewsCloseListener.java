/*
 * Close button of the news page. A click calls finish() on the activity, with no confirmation.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

class NewsCloseListener implements View.OnClickListener {
    final ActivityNews activity;

    NewsCloseListener(ActivityNews activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 直接关闭窗口
        activity.finish();
    }
}
