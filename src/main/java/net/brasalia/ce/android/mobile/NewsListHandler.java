/*
 * Fills the news list on the handler's thread when a 1319 message arrives, which is what
 * NewsListLoadThread sends on success. It reads the "results" array from newsJson, collects each
 * title and sets an ArrayAdapter on the list view. Other message codes are ignored.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

class NewsListHandler extends Handler {
    /**
     * Holding the activity weakly means a queued message does not keep a finished activity in
     * memory. handleMessage returns early once the reference is cleared.
     */
    @SuppressWarnings("rawtypes")
    WeakReference activityRef;

    @SuppressWarnings({"unchecked"})
    public NewsListHandler(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // 取回弱引用中的对象
        ActivityNewsList activity = (ActivityNewsList) activityRef.get();
        if (activity == null) {
            return;
        }
        if (msg.what == 1319) {
            // newsArray stays on the activity because NewsListItemClickListener looks up the
            // tapped row in it. If "results" is missing it becomes null and the current adapter is
            // kept.
            activity.newsArray = activity.newsJson.optJSONArray("results");
            if (activity.newsArray != null) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < activity.newsArray.length(); i++) {
                    JSONObject obj = activity.newsArray.optJSONObject(i);
                    // Titles are added in array order, so list position i matches newsArray index
                    // i, which the item click listener relies on.
                    list.add(obj.optString("title"));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.view_newslist, list);
                activity.newsListView.setAdapter(adapter);
            }
        }
    }
}
