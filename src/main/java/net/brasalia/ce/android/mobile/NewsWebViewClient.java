/*
 * Closes the news page's progress dialog when the WebView reports that a page has finished
 * loading. The null and isShowing checks let a second finish callback pass without trying to close
 * a dialog that is already gone.
 */
package net.brasalia.ce.android.mobile;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class NewsWebViewClient extends WebViewClient {
    final ActivityNews activity;

    NewsWebViewClient(ActivityNews activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // 如果进度条存在，并且有效显示，那么把进度条关闭掉
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
