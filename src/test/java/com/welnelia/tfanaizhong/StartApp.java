/*
 * Boots the app under Robolectric the way a launcher would and prints its first screen.
 * SchoolServer.start() runs first so the activity's early requests have a server to reach. The
 * LAUNCHER activity is then resolved from the package manager and built through its whole
 * lifecycle. Its visible text is dumped to standard output by a depth-first walk of the window's
 * view tree.
 */
package com.welnelia.tfanaizhong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SchoolServer;

/**
 * The app's start (README), not a test: starts the school-server stand-in, launches the activity
 * that the manifest marks LAUNCHER and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		SchoolServer.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match; if the package declares no LAUNCHER activity, the list is
		// empty and this throws IndexOutOfBoundsException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> c = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(c, main).setup().get();
		// Idling the main looper runs work posted during setup, so the printed screen includes
		// what those callbacks change.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Started " + activity.getClass().getName() + " in " + RuntimeEnvironment.getApplication().getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	/**
	 * An invisible view hides its whole subtree, a TextView prints only when its text is
	 * non-empty, and a ViewGroup recurses over its children in index order.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
