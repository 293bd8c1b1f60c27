package com.welnelia.tfanaizhong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.welnelia.tfanaizhong.act.page.HomePage;
import com.welnelia.tfanaizhong.act.page.LoginPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.SchoolServer;

/** Base of the app's tests: the school-server stand-in running with its seed data, and ways to wait and log in. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	/**
	 * login() needs these to be accounts the server knows after reset().
	 */
	public static final String TEACHER = "13800000001", TEACHER_PSD = "teach123";
	public static final String STUDENT = "13900000002", STUDENT_PSD = "study123";
	protected SchoolServer server;

	@Before
	public void startServer() throws Exception {
		server = SchoolServer.start();
		// Resetting the server on every test keeps one test's changes out of the next.
		server.reset();
	}

	/** Lets the answers still on their way reach the app before the test ends, so that none lands in the next test. */
	@After
	public void settle() throws Exception {
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// The wait returns once nothing has been served for 250 ms and the looper is idle, and
			// gives up after 3 s.
			if (System.currentTimeMillis() - server.lastServed > 250 && shadowOf(Looper.getMainLooper()).isIdle()) return;
			Thread.sleep(50);
		}
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		// The condition is checked once more so that a timeout fails with a message.
		assertTrue("timed out waiting", condition.call());
	}

	/** Logs in through LoginPage as a user would; returns the HomePage intent it started. */
	protected Intent login(String mobile, String password) throws Exception {
		final LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
		((EditText) page.findViewById(R.id.account_et)).setText(mobile);
		((EditText) page.findViewById(R.id.password_et)).setText(password);
		page.findViewById(R.id.login_rl).performClick();
		// LoginPage finishes only on a successful login. A failed login runs out the 10 s wait.
		waitFor(() -> page.isFinishing());
		return shadowOf(page).getNextStartedActivity();
	}

	/** Logs in, then starts HomePage as LoginPage does. */
	protected HomePage home(String mobile, String password) throws Exception {
		// HomePage gets the intent LoginPage built, extras included.
		return Robolectric.buildActivity(HomePage.class, login(mobile, password)).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected static void click(View v) {
		// performClick returns false when the view has no click listener, so this assert catches
		// that.
		assertTrue(v.performClick());
	}

	/** Clicks a view of the screen (a home tile, a row) once it is there and starts the screen it opens. */
	protected static <T extends Activity> T open(Activity from, int view, Class<T> page) throws Exception {
		// The view may only appear after data loads.
		waitFor(() -> from.findViewById(view) != null);
		click(from.findViewById(view));
		return started(from, page);
	}

	/** Starts the screen the given one just started, checking its class. */
	protected static <T extends Activity> T started(Activity from, Class<T> page) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// If the screen started nothing, i is null and this throws.
		assertEquals(page.getName(), i.getComponent().getClassName());
		return start(page, i);
	}

	/** A button of the page's NavigationBarView: child 0 is the left one, 1 the right one. */
	protected static View nav(Activity page, int child) {
		return ((ViewGroup) page.findViewById(R.id.navBarView)).getChildAt(child);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The ListView of a pull-to-refresh list (or the list itself). */
	protected static ListView listOf(View list) {
		return list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
	}

	/** The page's own adapter, without the list's pull header and footer. */
	protected static ListAdapter adapter(View list) {
		ListAdapter a = listOf(list).getAdapter();
		// ListView wraps the adapter in a HeaderViewListAdapter when the list has headers or
		// footers.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The rows the page's adapter holds now (ListView.getCount() is the count of the list's last layout). */
	protected static int rows(View list) {
		return adapter(list) == null ? 0 : adapter(list).getCount();
	}

	/** Row i as the page's adapter builds it. */
	protected static View row(View list, int i) {
		// This builds a fresh row with a null convertView, not the one on screen.
		return adapter(list).getView(i, null, listOf(list));
	}

	/** The text of view id in row i, or null while the list has no such row. */
	protected static String text(View list, int i, int id) {
		return rows(list) <= i ? null : text(row(list, i), id);
	}

	/** Taps row i (below the list's headers). */
	protected static void clickRow(View list, int i) {
		ListView lv = listOf(list);
		// ListView positions count its headers, so the header count is added. The row index is
		// passed as the id.
		lv.performItemClick(row(list, i), lv.getHeaderViewsCount() + i, i);
	}

	/** Pulls the list down (refresh) or up (more), through the listener the page registered. */
	protected static void pull(View list, boolean up) {
		// The listener is read from the library's private field mOnRefreshListener2. A page that
		// never set an OnRefreshListener2 leaves r null.
		PullToRefreshBase.OnRefreshListener2<ListView> r = ReflectionHelpers.getField(list, "mOnRefreshListener2");
		if (up) r.onPullUpToRefresh((PullToRefreshListView) list);
		else r.onPullDownToRefresh((PullToRefreshListView) list);
	}

	/** Pulls down as the user's release does: the list goes refreshing and the page's listener runs. */
	protected static void pullDown(PullToRefreshListView list) {
		list.setRefreshing(false);
		pull(list, false);
	}

	/** Ends every session on the stand-in, as when they lapse there; the test puts them back with server.tokens.putAll. */
	protected Map<String, JSONObject> lapseSessions() {
		// The sessions are copied before clearing so the caller can restore them.
		Map<String, JSONObject> session = new HashMap<>(server.tokens);
		server.tokens.clear();
		return session;
	}

	/** Pulls the list down while the stand-in holds its answer, lets a layout run and counts the rows shown (holding id). */
	protected int shownWhilePulled(View list, int id) {
		synchronized (server) {
			pullDown((PullToRefreshListView) list);
			shadowOf(Looper.getMainLooper()).idle();
			int n = 0;
			// Only children holding id are counted, which leaves out the pull header and footer
			// views.
			for (int i = 0; i < listOf(list).getChildCount(); i++) if (listOf(list).getChildAt(i).findViewById(id) != null) n++;
			return n;
		}
	}

	// the same, for a list found by its id under root

	protected static int rows(View root, int list) {
		return rows(root.findViewById(list));
	}

	protected static String text(View root, int list, int i, int id) {
		return text(root.findViewById(list), i, id);
	}

	/** Taps row i and returns the Intent it started. */
	protected static Intent clickRow(View root, int list, int i) {
		clickRow(root.findViewById(list), i);
		// The root's context must be the Activity for this cast.
		return shadowOf((Activity) root.getContext()).getNextStartedActivity();
	}

	protected static void pull(View root, int list, boolean up) {
		pull(root.findViewById(list), up);
	}
}
