package net.brasalia.ce.android.mobile;

import android.os.Handler;
import android.os.Looper;

/**
 * Ends the message loop that a worker thread prepares to show a toast: posted on that loop, it
 * quits it once the toast has had its time on screen, so Looper.loop() returns and the thread ends.
 */
class LooperQuitTask implements Runnable {
	//长于Toast.LENGTH_LONG的3.5秒，提示隐藏后才退出
	static final long DELAY = 4000;

	//在调用线程的Looper上安排退出，须在Looper.prepare()之后调用
	static void schedule() {
		// new Handler() binds to the calling thread's Looper and throws if that thread has none.
		new Handler().postDelayed(new LooperQuitTask(), DELAY);
	}

	@Override
	public void run() {
		// This runs on the loop it was posted to, so myLooper() is that loop.
		Looper.myLooper().quit();
	}
}
