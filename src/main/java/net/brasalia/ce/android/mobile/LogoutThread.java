/*
 * Calls the logout API on a background thread and ignores its reply. It then posts 1318 to
 * ActivityMain's handler, so the restart follows the request's return.
 */
package net.brasalia.ce.android.mobile;

import net.brasalia.course.android.JsonHttpClient;
import net.brasalia.ce.android.mobile2.R;

class LogoutThread extends Thread {
    final LogoutClickListener listener;

    LogoutThread(LogoutClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        JsonHttpClient client = JsonHttpClient.getInstance(listener.activity.getApplication());
        client.get(listener.activity.resources.getString(R.string.api_url_logout));
        listener.activity.handler.sendEmptyMessage(1318);
    }
}
