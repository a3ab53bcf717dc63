package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host (see README): the launcher activity of the manifest, against the
 * replacement server; prints the screen the splash leads to and what that screen shows.
 */
public class StartApp extends AppTestBase {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Needs a launcher activity in the manifest; getLaunchIntentForPackage gives null without
		// one, and this line then throws.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the splash through create, start and resume, so a screen it starts in
		// those callbacks can be read next.
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("started: " + splash.getClass().getSimpleName());
		Intent intent = nextIntent();
		Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		System.out.println("reached: " + screen.getClass().getSimpleName());
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
	}
}
