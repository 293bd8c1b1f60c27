/*
 * Drives the account screens end to end under Robolectric against the SchoolServer object
 * inherited from AppTest. Each test logs in with the inherited helpers, usually through myTab,
 * then clicks through pages and dialogs. It checks both the views and what the server stored:
 * users, tokens, feedbacks and addresses. Pages reached by a click are taken with open or start,
 * and replies are awaited with waitFor before anything is asserted. The home field is set only by
 * myTab, so a test must call it before using home; the forgotten-password test instead starts from
 * LoginPage without logging in.
 */
package com.welnelia.tfanaizhong.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.AppTest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.AboutFeedbackPage;
import com.welnelia.tfanaizhong.act.page.AboutFuncationPage;
import com.welnelia.tfanaizhong.act.page.AboutHowBeanPage;
import com.welnelia.tfanaizhong.act.page.AboutRuleBeanPage;
import com.welnelia.tfanaizhong.act.page.AboutWhatBeanPage;
import com.welnelia.tfanaizhong.act.page.AccountAboutAddress;
import com.welnelia.tfanaizhong.act.page.AccountAboutEditAddress;
import com.welnelia.tfanaizhong.act.page.AccountAboutPage;
import com.welnelia.tfanaizhong.act.page.AddressDetailsPage;
import com.welnelia.tfanaizhong.act.page.HomePage;
import com.welnelia.tfanaizhong.act.page.LoginFindPsdPage;
import com.welnelia.tfanaizhong.act.page.LoginFindSetPsdPage;
import com.welnelia.tfanaizhong.act.page.LoginPage;
import com.welnelia.tfanaizhong.dialog.ChangeAddressDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.welnelia.tfanaizhong.view.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stub.SchoolServer;

/** My account: the 我的 tab and the pages it opens, and the forgotten password from the login page. */
public class AccountTest extends AppTest {
	/**
	 * Null until myTab runs, then replaced by each call, so it always holds the HomePage of the
	 * latest login in the running test.
	 */
	private HomePage home;

	/** Logs in, opens the 我的 tab and waits for the profile. */
	private void myTab(String mobile, String password) throws Exception {
		// The wait requires the role text to be non-empty, not just the view to exist, because the
		// profile fields are filled only once the server's reply is shown.
		home = home(mobile, password);
		click(home.findViewById(R.id.layout_my));
		waitFor(() -> home.findViewById(R.id.accountRole_tv) != null && text(home, R.id.accountRole_tv).length() > 0);
	}

	/**
	 * Sets the text directly, without key events; an id that is not an EditText fails with a
	 * ClassCastException.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void rightNav(Activity a, int nav) {
		// Child 1 is the bar's right-hand item, which the address pages use as their save action
		// in these tests.
		click(((NavigationBarView) a.findViewById(nav)).getChildAt(1));
	}

	private List<JSONObject> addresses() throws Exception {
		// Reads the server's live addresses list on each call, so it reflects saves and removals
		// made since the last call.
		return SchoolServer.items(server.list("addresses"));
	}

	@Test
	public void myTabShowsTheStudentsNameRoleAndClass() throws Exception {
		myTab(STUDENT, STUDENT_PSD);
		assertEquals("李小明", text(home, R.id.accountName_tv));
		assertEquals("学生", text(home, R.id.accountRole_tv));
		// The class row is checked as visible because the student has a class to show.
		assertEquals(View.VISIBLE, home.findViewById(R.id.accountGrade_rl).getVisibility());
		assertEquals("初一(1)班", text(home, R.id.accountGrade_tv));
	}

	@Test
	public void newPictureIsUploadedShownAndServedOnTheNextLoad() throws Exception {
		// The crop output file written below lives on external storage, so storage is marked
		// mounted before the tab loads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		myTab(TEACHER, TEACHER_PSD);
		assertEquals("王建国", text(home, R.id.accountName_tv));
		assertEquals("教师", text(home, R.id.accountRole_tv));
		click(home.findViewById(R.id.myHeader_rl));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo));
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals("android.intent.action.PICK", pick.getAction());
		// Returning a content URI for the PICK request is what makes the page go on to start the
		// crop request checked next.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(home).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the crop screen writes its output file and hands the picture back
		Bitmap picture = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		// The file is written before the crop result is delivered, so it already exists when the
		// page reacts to that result.
		File out = new File(Environment.getExternalStorageDirectory(), "welnelia/image_crop.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// The same Bitmap object goes back as the data extra, which lets the wait below compare by
		// identity.
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		ImageView header = (ImageView) home.findViewById(R.id.myHeader_iv);
		// Identity (==) proves the header shows exactly the bitmap the crop returned, not a copy
		// or a placeholder.
		waitFor(() -> header.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) header.getDrawable()).getBitmap() == picture);
		// User 1 is the teacher; a portrait path under /uploads/ shows the picture reached the
		// server.
		assertTrue(server.user(1).optString("portrait").startsWith("/uploads/"));
		// Leaving for the school tab and coming back makes the tab load the header again, so the
		// view is looked up afresh inside the wait.
		click(home.findViewById(R.id.layout_school));
		click(home.findViewById(R.id.layout_my));
		waitFor(() -> {
			ImageView iv = (ImageView) home.findViewById(R.id.myHeader_iv);
			// An identity check cannot hold here, so the width is used instead: the picture is 7
			// by 5, so a width of 7 shows the loaded image is the uploaded one.
			return iv != null && iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 7;
		});
	}

	@Test
	public void logOutDropsTheSessionAndOpensLogin() throws Exception {
		myTab(TEACHER, TEACHER_PSD);
		// The token is read before logging out so the server's token map can be checked for it
		// afterwards.
		String token = (String) SharePreferencesUtils.getData(home, "token", "");
		click(home.findViewById(R.id.accountExit_rl));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定退出登录吗？", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
		click(dialog.findViewById(R.id.okTv));
		waitFor(() -> home.isFinishing());
		// The server no longer knows the old token, and the stored copy is reset to the empty
		// default.
		assertFalse(server.tokens.containsKey(token));
		assertEquals("", SharePreferencesUtils.getData(home, "token", ""));
		assertEquals(LoginPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionChecksForUpdatesAndOpensFeaturesAndTheHotline() throws Exception {
		myTab(STUDENT, STUDENT_PSD);
		AccountAboutPage about = open(home, R.id.accountAbout_rl, AccountAboutPage.class);
		assertEquals("1.0", text(about, R.id.aboutVersion));
		click(about.findViewById(R.id.aboutUpdate_rl));
		// The first check finds no newer version and only shows a toast.
		waitFor(() -> "当前版本为最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Raising the server's version to 2 makes the next check offer an update, which shows the
		// dialog with download_btn.
		server.db.getJSONObject("app_version").put("version", 2);
		click(about.findViewById(R.id.aboutUpdate_rl));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.download_btn) != null);
		// The dialog count and time are taken before the second page's check, so a dialog shown by
		// that page would raise the count.
		int shown = ShadowDialog.getShownDialogs().size();
		long asked = System.currentTimeMillis();
		// Holding the server's monitor keeps the reply back until the page is destroyed; only
		// after the block ends can the server answer.
		synchronized (server) { // a second about page is closed before its check is answered
			ActivityController<AccountAboutPage> closed = Robolectric.buildActivity(AccountAboutPage.class).setup();
			click(closed.get().findViewById(R.id.aboutUpdate_rl));
			closed.destroy();
		}
		// lastServed passing the timestamp shows the destroyed page's request was answered, and
		// settle lets that answer run on the main thread.
		waitFor(() -> server.lastServed > asked);
		settle();
		// The count is unchanged, so a reply reaching a destroyed page shows no dialog.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		AboutFuncationPage features = open(about, R.id.aboutFuncation_rl, AboutFuncationPage.class);
		assertEquals("https://www.app-server.example/mobile/about/feature",
				shadowOf((WebView) features.findViewById(R.id.funcationWebView)).getLastLoadedUrl());
		// The hotline asks for confirmation first, and only its OK button starts the CALL intent.
		click(about.findViewById(R.id.aboutContacts_rl));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.okTv));
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}

	@Test
	public void feedbackIsKeptAndAnEmptyOneRefused() throws Exception {
		myTab(STUDENT, STUDENT_PSD);
		AboutFeedbackPage page = open(open(home, R.id.accountAbout_rl, AccountAboutPage.class), R.id.aboutFeedback_rl, AboutFeedbackPage.class);
		type(page, R.id.info_title, "课表");
		click(page.findViewById(R.id.ok_btn));
		// A title with no content is refused locally, before any request.
		assertEquals("抱歉，请输入反馈信息", ShadowToast.getTextOfLatestToast());
		type(page, R.id.info_et, "希望课表能显示教室\n和老师");
		click(page.findViewById(R.id.ok_btn));
		waitFor(() -> page.isFinishing());
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		// Index 0 is the only feedback, since the refused attempt stored nothing.
		JSONObject kept = server.list("feedbacks").getJSONObject(0);
		assertEquals("课表", kept.getString("title"));
		assertEquals("希望课表能显示教室\n和老师", kept.getString("content"));
		// User 2 is the student who logged in; user 1 is the teacher.
		assertEquals(2, kept.getInt("user_id"));
	}

	@Test
	public void creditHelpRowsOpenTheirPages() throws Exception {
		myTab(STUDENT, STUDENT_PSD);
		Activity help = open(home, R.id.accountAbout_bean, com.welnelia.tfanaizhong.act.page.AccountAboutBean.class);
		// The three arrays run in parallel: index i pairs a row, the page class it opens and the
		// last segment of that page's URL.
		int[] rows = {R.id.aboutBean_what, R.id.aboutBean_how, R.id.aboutBean_rule};
		Class<?>[] pages = {AboutWhatBeanPage.class, AboutHowBeanPage.class, AboutRuleBeanPage.class};
		String[] names = {"what", "how", "rule"};
		for (int i = 0; i < rows.length; i++) {
			// asSubclass turns the Class<?> into a Class of Activity so it can be passed to open.
			Activity page = open(help, rows[i], pages[i].asSubclass(Activity.class));
			assertEquals("https://www.app-server.example/mobile/shop/help/" + names[i],
					shadowOf((WebView) page.findViewById(R.id.whatbean)).getLastLoadedUrl());
		}
	}

	@Test
	public void passwordChangeNeedsTheOldOneAndTheNewOneLogsIn() throws Exception {
		myTab(TEACHER, TEACHER_PSD);
		Activity page = open(home, R.id.accountAbout_password, com.welnelia.tfanaizhong.act.page.AccountAboutPassword.class);
		// New and repeat match, so the only reason for refusal is the wrong old password.
		type(page, R.id.account_password_old, "guess");
		type(page, R.id.account_password_new, "newteach1");
		type(page, R.id.account_password_repeat_new, "newteach1");
		click(page.findViewById(R.id.account_password_rl));
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Only the old password is corrected; the new and repeat fields keep their values for the
		// second try.
		type(page, R.id.account_password_old, TEACHER_PSD);
		click(page.findViewById(R.id.account_password_rl));
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("newteach1", server.user(1).getString("password"));
		// Logging in with the new password succeeds only if the server actually switched it.
		assertNotNull(login(TEACHER, "newteach1"));
	}

	@Test
	public void newAddressIsCheckedSavedAndBecomesTheDefault() throws Exception {
		myTab(TEACHER, TEACHER_PSD);
		AccountAboutAddress list = open(home, R.id.accountAbout_address, AccountAboutAddress.class);
		ListView rows = (ListView) list.findViewById(R.id.address_listView);
		// The teacher starts with one address, which is the default stored in userAddress.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		assertEquals("广东省深圳市南山区科技园路1号", SharePreferencesUtils.getData(list, "userAddress", ""));
		AccountAboutEditAddress edit = open(list, R.id.add_address, AccountAboutEditAddress.class);
		type(edit, R.id.editName, "王建国");
		type(edit, R.id.editPhone, "1380000");
		type(edit, R.id.editPostcode, "510030");
		type(edit, R.id.editDetail, "中山路8号");
		// The first save is refused before the phone is checked because no area has been chosen in
		// editSsqu.
		rightNav(edit, R.id.navBarView);
		assertEquals("地址信息未填写完整", ShadowToast.getTextOfLatestToast());
		click(edit.findViewById(R.id.editSsqu));
		ChangeAddressDialog area = (ChangeAddressDialog) ShadowDialog.getLatestDialog();
		((WheelView) area.findViewById(R.id.wv_address_city)).setCurrentItem(0);
		click(area.findViewById(R.id.btn_myinfo_sure));
		assertEquals("广东省广州市越秀区", text(edit, R.id.editSsqu));
		edit.findViewById(R.id.defaultAddress_btn).performClick();
		rightNav(edit, R.id.navBarView);
		// Now the seven-digit phone is what is refused, and the server still holds just the one
		// address.
		assertEquals(edit.getString(R.string.phone_loser_txt), ShadowToast.getTextOfLatestToast());
		assertEquals(1, addresses().size());
		// An eleven-digit number passes, so this save goes through.
		type(edit, R.id.editPhone, "13800000009");
		rightNav(edit, R.id.navBarView);
		waitFor(() -> edit.isFinishing());
		waitFor(() -> rows.getAdapter().getCount() == 2);
		JSONObject added = addresses().get(1);
		assertEquals("广东省广州市越秀区", added.getString("area"));
		// Marking the new address as default clears the flag on the old one.
		assertTrue(added.getBoolean("default"));
		assertFalse(addresses().get(0).getBoolean("default"));
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_address).getVisibility());
		// The stored address is area plus detail: 广东省广州市越秀区 followed by 中山路8号.
		assertEquals("广东省广州市越秀区中山路8号", SharePreferencesUtils.getData(list, "userAddress", ""));
	}

	@Test
	public void addressIsEditedThenDeleted() throws Exception {
		myTab(TEACHER, TEACHER_PSD);
		AccountAboutAddress list = open(home, R.id.accountAbout_address, AccountAboutAddress.class);
		ListView rows = (ListView) list.findViewById(R.id.address_listView);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// The row click only queues an intent, so the details page is started from it here.
		AddressDetailsPage details = start(AddressDetailsPage.class, shadowOf(list).getNextStartedActivity());
		assertEquals("科技园路1号", text(details, R.id.detail_address_particular));
		type(details, R.id.detail_address_particular, "科技园路2号");
		// The entry is removed but kept, so the save meets a missing address; the same object is
		// put back afterwards.
		Object kept = server.list("addresses").remove(0); // removed elsewhere meanwhile, the save is refused
		rightNav(details, R.id.detail_address_navBarView);
		waitFor(() -> details.getString(R.string.server_fail_txt).equals(ShadowToast.getTextOfLatestToast()));
		// After a refused save the page stays open so the edit can be retried.
		assertFalse(details.isFinishing());
		// put appends, but the list is empty at this point, so the address is back at index 0.
		server.list("addresses").put(kept);
		rightNav(details, R.id.detail_address_navBarView);
		waitFor(() -> details.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("科技园路2号", addresses().get(0).getString("address"));
		// The stored default is rebuilt from area and new detail, 广东省深圳市南山区 plus 科技园路2号, once the
		// list reloads.
		waitFor(() -> "广东省深圳市南山区科技园路2号".equals(SharePreferencesUtils.getData(list, "userAddress", "")));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		AddressDetailsPage again = start(AddressDetailsPage.class, shadowOf(list).getNextStartedActivity());
		// Clicking detail_address_layout deletes the address, after which the page finishes and
		// the list reloads empty.
		click(again.findViewById(R.id.detail_address_layout));
		waitFor(() -> again.isFinishing());
		assertTrue(addresses().isEmpty());
		waitFor(() -> rows.getAdapter().getCount() == 0);
	}

	@Test
	public void systemMessagesShowTheEmptyList() throws Exception {
		myTab(STUDENT, STUDENT_PSD);
		Activity page = open(home, R.id.accountAbout_message, com.welnelia.tfanaizhong.act.page.MySystemMessagePage.class);
		// The student has no messages, so the empty view is visible.
		assertEquals(View.VISIBLE, page.findViewById(R.id.text_system_message_empty).getVisibility());
	}

	@Test
	public void forgottenPasswordIsResetAndThenLogsIn() throws Exception {
		// The page is built directly, with no session, because this flow does not need a login.
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		LoginFindPsdPage find = open(login, R.id.forget_password, LoginFindPsdPage.class);
		type(find, R.id.findPhone_et, STUDENT);
		type(find, R.id.findCode_et, "246810");
		find.findViewById(R.id.radioStudent).performClick();
		click(find.findViewById(R.id.findNext_rl));
		// A correct phone, code and role finishes the first page, which starts the set-password
		// page.
		waitFor(() -> find.isFinishing());
		LoginFindSetPsdPage set = start(LoginFindSetPsdPage.class, shadowOf(find).getNextStartedActivity());
		type(set, R.id.findPsd_et, "fresh456");
		// The two entries differ by one character, so they are refused locally.
		type(set, R.id.findOkPsd_et, "fresh457");
		click(set.findViewById(R.id.findOk_rl));
		assertEquals("抱歉,密码设置不一致", ShadowToast.getTextOfLatestToast());
		type(set, R.id.findOkPsd_et, "fresh456");
		click(set.findViewById(R.id.findOk_rl));
		waitFor(() -> set.isFinishing());
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		// User 2 is the student, whose password was reset.
		assertEquals("fresh456", server.user(2).getString("password"));
		assertNotNull(login(STUDENT, "fresh456"));
	}
}
