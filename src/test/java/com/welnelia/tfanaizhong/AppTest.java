package com.welnelia.tfanaizhong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.welnelia.tfanaizhong.act.page.HomePage;
import com.welnelia.tfanaizhong.act.page.LoginPage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stub.SchoolServer;

/** Base of the app's tests: the school-server stand-in running with its seed data, and ways to wait and log in. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	public static final String TEACHER = "13800000001", TEACHER_PSD = "teach123";
	public static final String STUDENT = "13900000002", STUDENT_PSD = "study123";
	protected SchoolServer server;

	@Before
	public void startServer() throws Exception {
		server = SchoolServer.start();
		server.reset();
	}

	/** Lets the answers still on their way reach the app before the test ends, so that none lands in the next test. */
	@After
	public void settle() throws Exception {
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() - server.lastServed > 250 && shadowOf(Looper.getMainLooper()).isIdle()) return;
			Thread.sleep(50);
		}
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		assertTrue("timed out waiting", condition.call());
	}

	/** Logs in through LoginPage as a user would; returns the HomePage intent it started. */
	protected Intent login(String mobile, String password) throws Exception {
		final LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
		((EditText) page.findViewById(R.id.account_et)).setText(mobile);
		((EditText) page.findViewById(R.id.password_et)).setText(password);
		page.findViewById(R.id.login_rl).performClick();
		waitFor(() -> page.isFinishing());
		return shadowOf(page).getNextStartedActivity();
	}

	/** Logs in, then starts HomePage as LoginPage does. */
	protected HomePage home(String mobile, String password) throws Exception {
		return Robolectric.buildActivity(HomePage.class, login(mobile, password)).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected static void click(View v) {
		assertTrue(v.performClick());
	}
}
