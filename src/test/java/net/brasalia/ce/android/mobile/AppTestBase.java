package net.brasalia.ce.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.brasalia.course.android.AppSettings;
import net.brasalia.course.android.JsonHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

/**
 * The host's part for every test: the replacement server on its port, fresh process-wide
 * singletons, and small helpers that run the main looper while the app's threads talk to the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * A new server per test, on the fixed PlatformServer.PORT that group() and the app's requests
	 * use.
	 */
	protected PlatformServer server;

	@Before
	public void startHost() throws Exception {
		// The app's singletons outlive a test in Robolectric's class loader.
		for (Class<?> c : new Class<?>[] { AppSettings.class, JsonHttpClient.class }) {
			// The static field must be named instance in both classes; nulling it keeps one test's
			// state out of the next.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		server = PlatformServer.start(PlatformServer.PORT);
	}

	@After
	public void stopHost() {
		// Stopped after each test so the next test can bind the same port again.
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) {
		// Wall-clock limit, because the app's worker threads run in real time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling the main looper inside the loop runs whatever the workers post there while
			// waiting.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle once the condition holds, so messages posted alongside it are handled
		// before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs an action that starts a worker thread of the type, then lets time pass on the clock
	 * until that worker has ended.
	 */
	static void workerEnds(Class<? extends Thread> type, Runnable action) {
		// Threads alive before the action are excluded, so an older worker of the same type is not
		// mistaken for the new one.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		// An array, because the lambda can only assign into an effectively final holder.
		Thread[] worker = new Thread[1];
		waitFor(() -> (worker[0] = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> type.isInstance(t) && !before.contains(t)).findFirst().orElse(null)) != null);
		// The worker may wait on the Robolectric clock, so that clock is advanced until it ends.
		waitOnClock(() -> !worker[0].isAlive());
	}

	/** Like waitFor, and lets the clock run a second each round, so delayed work comes due. */
	static void waitOnClock(BooleanSupplier condition) {
		waitFor(() -> {
			// Under Robolectric this advances the fake clock by a second instead of blocking; the
			// ten-second wall limit of waitFor still holds.
			SystemClock.sleep(1000);
			return condition.getAsBoolean();
		});
	}

	/** Waits for the next activity that the app starts. */
	static Intent nextIntent() {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes what it returns, so each started intent is seen once.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits for the next started activity, checks its class, and creates it. */
	static <T extends Activity> T next(Class<T> type) {
		Intent intent = nextIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs the activity through create, start and resume before the test uses it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The group-login JSON of a group code, as the server's group list gives it. */
	static JSONObject group(String code) {
		// Fetched from the stub server on every call, so the group JSON matches what the server
		// holds.
		JSONObject list = JsonHttpClient.getInstance(RuntimeEnvironment.getApplication())
				.get("http://127.0.0.1:" + PlatformServer.PORT + "/api/grouplist");
		JSONArray areas = list.optJSONArray("results");
		for (int i = 0; i < areas.length(); i++) {
			JSONArray groups = areas.optJSONObject(i).optJSONArray("results");
			for (int j = 0; j < groups.length(); j++) {
				JSONObject g = groups.optJSONObject(j);
				JSONArray children = g.optJSONArray("children");
				// A group with children is matched only through its children; a childless group
				// can match itself.
				if (code.equals(g.optString("groupcode")) && children.length() == 0) {
					return g;
				}
				for (int k = 0; k < children.length(); k++) {
					if (code.equals(children.optJSONObject(k).optString("groupcode"))) {
						return children.optJSONObject(k);
					}
				}
			}
		}
		throw new AssertionError("no group " + code);
	}

	/** The texts a screen shows: its TextViews and the rows of its lists, in order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// An ExpandableListView is walked as a plain ViewGroup here; rows() reads its groups and
		// children.
		if (view instanceof AdapterView && !(view instanceof ExpandableListView)) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Rows come from the adapter rather than laid-out children, so rows off screen are
				// included.
				out.addAll(texts(adapter.getView(i, null, (ViewGroup) view)));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		} else if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		return out;
	}

	static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts a view shows: those of visible TextViews inside visible parents. */
	static List<String> shown(View v) {
		List<String> out = new ArrayList<String>();
		// A hidden view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(shown(((ViewGroup) v).getChildAt(i)));
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		return out;
	}

	/** The texts of the list's rows: each group followed by its children. */
	static List<String> rows(ExpandableListView lv) {
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			// Texts of one row joined by "|"; children get a leading space, e.g. " 管理会计基础|0%|2学时".
			out.add(String.join("|", shown(ad.getGroupView(g, true, null, lv))));
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				out.add(" " + String.join("|", shown(ad.getChildView(g, c, false, null, lv))));
			}
		}
		return out;
	}
}
