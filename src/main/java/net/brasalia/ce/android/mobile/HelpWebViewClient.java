/*
 * Dismisses the help activity's progress dialog once the web view reports a finished page; the
 * null and isShowing checks let later page-finished calls pass without effect.
 */
package net.brasalia.ce.android.mobile;

import android.webkit.WebView;
import android.webkit.WebViewClient;

//当html加载完成时关闭Loading提示框
class HelpWebViewClient extends WebViewClient{
	
	final ActivityHelp activity;
	
	HelpWebViewClient(ActivityHelp activity) {
		super();
		this.activity = activity;
	}

	@Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(activity.progressDialog!=null && activity.progressDialog.isShowing()) {
        	activity.progressDialog.dismiss();
        }
    }
}
