/*
 * Close button of the post list. A click calls finish() on the activity.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

class PostListCloseListener implements View.OnClickListener {
    final ActivityPostList activity;

    PostListCloseListener(ActivityPostList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
