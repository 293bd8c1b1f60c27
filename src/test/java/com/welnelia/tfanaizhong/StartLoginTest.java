/*
 * Drives the entry flow against the SchoolServer through AppTest's helpers. The welcome guide
 * picks login or home from the saved token. Login checks the fields locally before posting and
 * keeps the session in shared preferences. HomePage adapts its first tab to the role and asks for
 * the app version. Tests that must see a state before a reply arrives run inside synchronized
 * (server).
 */
package com.welnelia.tfanaizhong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelia.tfanaizhong.act.page.HomePage;
import com.welnelia.tfanaizhong.act.page.LoginPage;
import com.welnelia.tfanaizhong.application.ExitFragmentApplication;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The start, logging in, the update check and the home shell. */
public class StartLoginTest extends AppTest {

	@Test
	public void withoutTokenTheGuideShowsAndItsLastPageOpensLogin() throws Exception {
		WelcomeGuidancePage page = Robolectric.buildActivity(WelcomeGuidancePage.class).setup().get();
		ViewPager pager = (ViewPager) page.findViewById(R.id.viewPager_welcome);
		// The guide has three pages, and the dots mirror the pager: the current page's dot is the
		// disabled one.
		assertEquals(3, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) page.findViewById(R.id.layout_container);
		assertFalse(dots.getChildAt(0).isEnabled());
		// Clicking the third dot jumps the pager to index 2, which moves the disabled state from
		// dot 0 to dot 2.
		click(dots.getChildAt(2));
		assertEquals(2, pager.getCurrentItem());
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		// getNextStartedActivity reads the intent Robolectric recorded, so LoginPage is checked
		// without being launched.
		click(page.findViewById(R.id.imageButton_viewpager_submit));
		assertEquals(LoginPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withSavedTokenTheStartOpensHome() throws Exception {
		// A non-empty saved token makes the guide go straight to HomePage and finish itself during
		// setup.
		SharePreferencesUtils.saveData(RuntimeEnvironment.getApplication(), "token", "abc123");
		WelcomeGuidancePage page = Robolectric.buildActivity(WelcomeGuidancePage.class).setup().get();
		assertEquals(HomePage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void teacherLogsInAndSeesTheSchoolTab() throws Exception {
		HomePage home = home(TEACHER, TEACHER_PSD);
		String token = (String) SharePreferencesUtils.getData(home, "token", "");
		// The stored token must be one the server issued. Role, id and schoolId 1 are the
		// teacher's, and the password reads back empty.
		assertTrue(server.tokens.containsKey(token));
		assertEquals(1, SharePreferencesUtils.getData(home, "role", 0));
		assertEquals(1, SharePreferencesUtils.getData(home, "id", 0));
		assertEquals(1, SharePreferencesUtils.getData(home, "schoolId", 0));
		assertEquals("", SharePreferencesUtils.getData(home, "loginPassword", ""));
		// The school tab's views appear after setup, so the test waits before reading them.
		waitFor(() -> home.findViewById(R.id.homeItemBx_layout) != null);
		assertEquals("第一实验中学", ((TextView) home.findViewById(R.id.homeTitle_tv)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.homeItemBx_layout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.slideshowView).getVisibility());
		assertEquals("德育", ((TextView) home.findViewById(R.id.homeItemDy_tv)).getText().toString());
	}

	@Test
	public void studentLogsInAndSeesGradesInsteadOfRepairs() throws Exception {
		HomePage home = home(STUDENT, STUDENT_PSD);
		assertEquals(2, SharePreferencesUtils.getData(home, "role", 0));
		waitFor(() -> home.findViewById(R.id.homeItemDy_tv) != null);
		assertEquals("成绩", ((TextView) home.findViewById(R.id.homeItemDy_tv)).getText().toString());
		// INVISIBLE rather than GONE: the repair item keeps its place in the layout but shows
		// nothing for a student.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.homeItemBx_layout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.student_slideshowView).getVisibility());
	}

	@Test
	public void loginRefusesWrongPasswordEmptyFieldsAndMalformedMobile() throws Exception {
		LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
		EditText phone = (EditText) page.findViewById(R.id.account_et);
		EditText psd = (EditText) page.findViewById(R.id.password_et);
		click(page.findViewById(R.id.login_rl));
		// An empty mobile number only sets an animation on the field; nothing is posted.
		assertNotNull(phone.getAnimation());
		phone.setText("12345");
		// Five digits fail the local mobile-format check, which is reported with the
		// phone_loser_txt toast.
		click(page.findViewById(R.id.login_rl));
		assertEquals(page.getString(R.string.phone_loser_txt), ShadowToast.getTextOfLatestToast());
		phone.setText(TEACHER);
		click(page.findViewById(R.id.login_rl));
		// With a valid mobile but an empty password, the animation moves to the password field.
		assertNotNull(psd.getAnimation());
		psd.setText("wrong");
		click(page.findViewById(R.id.login_rl));
		// Only a wrong password reaches the server. The refusal comes back as a toast, the page
		// stays open and no token is issued.
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
		assertTrue(server.tokens.isEmpty());
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		// Raising the server's version to 2 makes the check offer an update.
		server.db.getJSONObject("app_version").put("version", 2);
		Intent i = login(TEACHER, TEACHER_PSD);
		// closed is taken before the first home starts. Once lastServed passes it, the held
		// version request has been answered after destroy.
		long closed = System.currentTimeMillis();
		synchronized (server) { // the first home is closed before its version check is answered
			Robolectric.buildActivity(HomePage.class, i).setup().destroy();
		}
		waitFor(() -> server.lastServed > closed);
		settle();
		// The destroyed home's answer must not leave any dialog with a download button.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(d.findViewById(R.id.download_btn));
		HomePage home = start(HomePage.class, i);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.download_btn));
		// The download is saved under external storage as download/update_<version>.apk.
		File apk = new File(Environment.getExternalStorageDirectory(), "download/update_2.apk");
		waitFor(() -> !dialog.isShowing());
		assertEquals("installer of version 2", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// Once the dialog closes, the home starts an ACTION_VIEW intent for the downloaded file.
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
	}

	@Test
	public void sameVersionOffersNothingAndBackAsksAgainBeforeLeaving() throws Exception {
		HomePage home = home(STUDENT, STUDENT_PSD);
		waitFor(() -> home.findViewById(R.id.homeTitle_tv) != null);
		// Sleeping and then idling gives a late version answer time to show its dialog before the
		// dialogs are checked.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(d.findViewById(R.id.download_btn));
		// The first BACK is consumed and only shows a toast; the activity does not finish.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Both the school fragment and, after switching to the My tab, that tab's fragment are
		// registered. exitAct must still finish home even though the first fragment is detached by
		// then.
		ExitFragmentApplication.getInstance().addFragment(home.getSupportFragmentManager().findFragmentById(R.id.frame_content));
		click(home.findViewById(R.id.layout_my));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ExitFragmentApplication.getInstance().addFragment(home.getSupportFragmentManager().findFragmentById(R.id.frame_content));
		ExitFragmentApplication.getInstance().exitAct(); // the school tab's fragment is detached by now
		assertTrue(home.isFinishing());
	}
}
