/*
 * Covers the address book, a contact's card and the one-contact message page for both roles. The
 * book is a pager with two tabs, and each tab's fragment is found by FragmentPagerAdapter's tag.
 * Rows are read by asking the adapter for a view rather than from the laid-out list. The message
 * tests reuse MessagesTest's helpers to attach photos, pick receivers and read the last stored
 * message with its expanded receivers, so the assertions check what reached the server.
 */
package com.welnelia.tfanaizhong.act.page;

import static com.welnelia.tfanaizhong.act.page.MessagesTest.attachPhoto;
import static com.welnelia.tfanaizhong.act.page.MessagesTest.lastMessage;
import static com.welnelia.tfanaizhong.act.page.MessagesTest.pickReceivers;
import static com.welnelia.tfanaizhong.act.page.MessagesTest.receiver;
import static com.welnelia.tfanaizhong.act.page.MessagesTest.receiversOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.AppTest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.bean.ContactsItem;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The address book: groups, members, a contact's card, calling and messaging one contact. */
public class ContactsTest extends AppTest {

	private HomeContactsPage book(String mobile, String password) throws Exception {
		// Waits until the first tab's list exists and has rows, because the book loads its groups
		// after opening.
		HomeContactsPage book = open(home(mobile, password), R.id.homeItemTxl_layout, HomeContactsPage.class);
		waitFor(() -> tab(book, 0) != null && tab(book, 0).getCount() > 0);
		return book;
	}

	/** The list of the book's tab; the tab's page exists once the pager has shown it or its neighbour. */
	private ListView tab(HomeContactsPage book, int position) throws Exception {
		// Clicking the radio button moves the pager to that tab, so its fragment gets created.
		book.findViewById(position == 0 ? R.id.contactsRadio1_rb : R.id.contactsRadio2_rb).performClick();
		// android:switcher:<pagerId>:<position> is the tag FragmentPagerAdapter gives its
		// fragments. The lookup returns null until that page has been created.
		Fragment f = book.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listView);
	}

	private static List<String> names(ListView l) {
		List<String> out = new ArrayList<>();
		// Views come from the adapter, so rows off screen are counted too.
		for (int i = 0; i < l.getCount(); i++) out.add(text(l.getAdapter().getView(i, null, l), R.id.contactsName_tv));
		return out;
	}

	@Test
	public void teacherOpensADepartmentAndAClassAndAMembersCard() throws Exception {
		HomeContactsPage book = book(TEACHER, TEACHER_PSD);
		ListView departments = tab(book, 0);
		assertEquals(Arrays.asList("教务处"), names(departments));
		ListView classes = tab(book, 1);
		// For a teacher, the first tab lists departments and the second lists classes.
		assertEquals(Arrays.asList("初一 (1)班", "初一 (2)班", "初二 (1)班"), names(classes));
		classes.performItemClick(null, 0, 0);
		HomeContactsSubclassPage klass = started(book, HomeContactsSubclassPage.class);
		assertEquals("初一 (1)班", ((TextView) nav(klass, 2)).getText().toString());
		ListView students = (ListView) klass.findViewById(R.id.listView);
		waitFor(() -> students.getCount() == 3);
		assertEquals(Arrays.asList("李小明", "王小红", "赵小刚"), names(students));
		departments.performItemClick(null, 0, 0);
		HomeContactsSubclassPage department = started(book, HomeContactsSubclassPage.class);
		assertEquals("教务处", ((TextView) nav(department, 2)).getText().toString());
		ListView teachers = (ListView) department.findViewById(R.id.listView);
		waitFor(() -> teachers.getCount() == 3);
		assertEquals(Arrays.asList("王建国", "张丽", "刘洋"), names(teachers));
		teachers.performItemClick(null, 1, 0);
		HomeContactsInfoPage card = started(department, HomeContactsInfoPage.class);
		// The card arrives with flag value 1, the same value the photo test sets by hand to open a
		// card.
		assertEquals(1, card.getIntent().getFlags());
		View screen = card.getWindow().getDecorView();
		assertEquals("张丽", text(screen, R.id.infoName_tv));
		assertEquals("13800000003", text(screen, R.id.infoMoblie_tv));
		assertEquals("2025-08-25 09:00:00", text(screen, R.id.infoTime_tv));
		click(card.findViewById(R.id.infoPhone_btn));
		Intent call = shadowOf(card).getNextStartedActivity();
		// The phone button dials directly with ACTION_CALL and a tel: URI built from the card's
		// mobile.
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
	}

	@Test
	public void studentMessagesAClassTeacherWithAVoiceNoteFromTheCard() throws Exception {
		HomeContactsPage book = book(STUDENT, STUDENT_PSD);
		ListView teachers = tab(book, 0);
		// For a student, the first tab lists teachers and the second lists classmates; the
		// student's own name is absent.
		assertEquals(Arrays.asList("王建国", "陈静"), names(teachers));
		assertEquals(Arrays.asList("王小红", "赵小刚"), names(tab(book, 1)));
		teachers.performItemClick(null, 0, 0);
		HomeContactsInfoPage card = started(book, HomeContactsInfoPage.class);
		assertEquals("13800000001", text(card.getWindow().getDecorView(), R.id.infoMoblie_tv));
		click(card.findViewById(R.id.infoSms_btn));
		MessageNoticeTxlPage txl = started(card, MessageNoticeTxlPage.class);
		assertEquals("王建国", text(txl.getWindow().getDecorView(), R.id.noticeReceiver_tv));
		// A message started from a card has its receiver fixed, so the picker button is INVISIBLE.
		assertEquals(View.INVISIBLE, txl.findViewById(R.id.noticeReceiver_btn).getVisibility());
		txl.findViewById(R.id.noticeVoice_rb).performClick();
		View mic = txl.findViewById(R.id.noticeVoice_iv);
		// Holding the mic starts the elapsed-time label, and the test waits until it reads 1.2
		// before releasing.
		mic.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		TextView voiceTime = (TextView) txl.findViewById(R.id.noticeVoiceTime_tv);
		waitFor(() -> voiceTime.getText().toString().startsWith("1.2"));
		// The recording file is written before ACTION_UP, so the release finds an AMR file at
		// welnelia/voice.amr to send.
		Files.write(new File(Environment.getExternalStorageDirectory(), "welnelia/voice.amr").toPath(), "#!AMR\n voice".getBytes("UTF-8"));
		mic.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		click(txl.findViewById(R.id.noticeOk_btn));
		waitFor(txl::isFinishing);
		JSONObject m = lastMessage(server);
		assertEquals(Arrays.asList("Teacher1"), receiversOf(server, m));
		// The voice note is stored as the message's single attachment with attach_type 2.
		assertEquals(2, server.find("message_attachs", m.getJSONArray("attach_ids").getInt(0)).getInt("attach_type"));
		assertEquals("Student", m.getString("sender_type"));
	}

	@Test
	public void aMembersCardSendsTextWithAPhotoToThatTeacher() throws Exception {
		login(TEACHER, TEACHER_PSD);
		// receiver builds the ContactsItem; the card gets it as the contact extra with flag 1.
		ContactsItem zhang = receiver(3, "张丽", 2, 4, 21);
		zhang.moblie = "13800000003";
		HomeContactsInfoPage card = start(HomeContactsInfoPage.class, new Intent(RuntimeEnvironment.getApplication(),
				HomeContactsInfoPage.class).setFlags(1).putExtra("contact", zhang));
		click(card.findViewById(R.id.infoSms_btn));
		MessageNoticeTxlPage txl = started(card, MessageNoticeTxlPage.class);
		click(txl.findViewById(R.id.noticeOk_btn));
		// Empty text is refused with a toast before any photo is attached.
		assertEquals("抱歉，请填写描述信息", ShadowToast.getTextOfLatestToast());
		attachPhoto(txl, R.id.noticeTextAddImage_Btn);
		ViewGroup photos = (ViewGroup) txl.findViewById(R.id.noticeTextmageList_line);
		waitFor(() -> photos.getChildCount() == 1);
		((EditText) txl.findViewById(R.id.noticeEdit_et)).setText("下午教研课改到三点");
		click(txl.findViewById(R.id.noticeOk_btn));
		waitFor(txl::isFinishing);
		JSONObject m = lastMessage(server);
		assertEquals("下午教研课改到三点", m.getString("content"));
		assertEquals("张丽", m.getString("target"));
		assertEquals(1, m.getJSONArray("attach_ids").length());
		assertEquals(Arrays.asList("Teacher3"), receiversOf(server, m));
		// The contact messaged becomes the first entry of the recent contacts stored as a string
		// in shared preferences.
		List<ContactsItem> recent = SharePreferencesUtils.StringToList((String) SharePreferencesUtils.getData(txl, "contacts", ""));
		assertEquals("张丽", recent.get(0).name);
	}

	@Test
	public void aCardWithoutANameSendsToTheReceiversPicked() throws Exception {
		login(TEACHER, TEACHER_PSD);
		MessageNoticeTxlPage txl = start(MessageNoticeTxlPage.class, new Intent(RuntimeEnvironment.getApplication(),
				MessageNoticeTxlPage.class).setFlags(2).putExtra("contactsItem", receiver(0, "", 2, 2, 0)));
		assertEquals(View.VISIBLE, txl.findViewById(R.id.noticeReceiver_btn).getVisibility());
		pickReceivers(txl, receiver(12, "初一(2)班", 1, 3, 0), receiver(4, "刘洋", 2, 4, 21));
		// The screen joins the names with the enumeration comma, while target stores them joined
		// by ','. The class expands to its member Student8, and the teacher stays as Teacher4.
		assertEquals("初一(2)班、刘洋", text(txl.getWindow().getDecorView(), R.id.noticeReceiver_tv));
		((EditText) txl.findViewById(R.id.noticeEdit_et)).setText("明早八点年级会");
		click(txl.findViewById(R.id.noticeOk_btn));
		waitFor(txl::isFinishing);
		JSONObject m = lastMessage(server);
		assertEquals("初一(2)班,刘洋", m.getString("target"));
		assertEquals(Arrays.asList("Student8", "Teacher4"), receiversOf(server, m));
	}
}
