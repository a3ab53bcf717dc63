/*
 * Opens a tapped news row in ActivityNews. The article's "URL" value is passed as an intent extra
 * under the same name.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

class NewsListItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityNewsList activity;

    NewsListItemClickListener(ActivityNewsList activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 打开一个新页面展示新闻详情
        JSONObject article = activity.newsArray.optJSONObject(position);
        // If newsArray has no object at that position, the tap does nothing.
        if (article != null) {
            // 窗口中打开一个WebView就行了
            Intent intent = new Intent(activity, ActivityNews.class);
            intent.putExtra("URL", article.optString("URL"));
            activity.startActivity(intent);
        }
    }
}
