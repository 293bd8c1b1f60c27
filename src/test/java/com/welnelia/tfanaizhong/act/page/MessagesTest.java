/*
 * Drives the message screens under Robolectric for teacher and student logins: the centre's
 * received and sent tabs, the student inbox, the detail page with replies, voice playback and
 * image zoom, the composer with photo, dated send and voice note, and the receiver picker. Static
 * helpers do what a user does, such as attaching a photo or answering the receiver picker, and
 * read back the server's message_texts and message_receivers lists, so each test checks both the
 * screen and what was stored. Pages that a screen starts are launched from the intent it asked
 * for, and results are handed back with receiveResult. Lists page ten at a time: a pull-up adds
 * the rest and drops the pull-up mode, while a refresh reloads the first ten.
 */
package com.welnelia.tfanaizhong.act.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnelia.tfanaizhong.AppTest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.bean.ContactsItem;
import com.welnelia.tfanaizhong.bean.MessageItem;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import stub.SchoolServer;

/** Messages: the message centre, the inbox, reading and replying, composing, picking receivers. */
public class MessagesTest extends AppTest {

	/** The list of a pager's tab (FragmentPagerAdapter tags each page by the pager's id and position). */
	private static PullToRefreshListView tab(FragmentActivity a, int position) {
		// Works for any activity whose pager is R.id.pager, which both MessagePage and the
		// receiver picker use; the listView inside the tab's fragment is its pull-to-refresh list.
		return (PullToRefreshListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView().findViewById(R.id.listView);
	}

	/** A receiver row's check box (the adapter gives it the row's position as its id). */
	private static CheckBox box(PullToRefreshListView l, int n) {
		// The check box is the row's first child, and its text carries the name with three leading
		// spaces, as in "   初一(1)班".
		return (CheckBox) ((ViewGroup) row(l, n)).getChildAt(0);
	}

	static int icon(ImageView v) {
		// Compares drawables by the resource id they were built from, so a test can tell the play
		// and pause icons apart.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Sets only the five fields the tests pass; every other ContactsItem field keeps its default.
	 */
	static ContactsItem receiver(int id, String name, int type, int flags, int idType) {
		ContactsItem c = new ContactsItem();
		c.idType = idType;
		c.id = id;
		c.name = name;
		c.type = type;
		c.flags = flags;
		return c;
	}

	/** Adds a photo as a user does: the add button, the dialog's gallery item, the gallery, then the crop into the composer's file. */
	static void attachPhoto(Activity notice, int addButton) throws Exception {
		// External storage is marked mounted before the flow starts, as the crop output below is a
		// file path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(notice.findViewById(addButton));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo));
		// The gallery pick is started for a result with IMAGE_REQUEST_CODE.
		ShadowActivity.IntentForResult gallery = shadowOf(notice).getNextStartedActivityForResult();
		assertEquals(WelneLia.IMAGE_REQUEST_CODE, gallery.requestCode);
		// The gallery answers with a content URI of a picture; no gallery app runs.
		shadowOf(notice).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(notice).getNextStartedActivityForResult();
		// The composer then asks to crop that picture with request code 2.
		assertEquals(2, crop.requestCode);
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No crop app runs, so a 30 by 20 PNG is written to the EXTRA_OUTPUT path the composer
		// gave; that file is what appears in its photo row.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		// The cast selects putExtra(String, Parcelable), giving a null data extra, so the picture
		// has to come from the written file.
		shadowOf(notice).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", (android.os.Parcelable) null));
	}

	/** Answers the composer's receiver picker (request WelneLia.NOTICE_CONTACT_CODE) with these receivers. */
	static void pickReceivers(Activity notice, ContactsItem... picked) {
		// Tapping the receiver button starts the picker for a result.
		click(notice.findViewById(R.id.noticeReceiver_btn));
		ShadowActivity.IntentForResult picker = shadowOf(notice).getNextStartedActivityForResult();
		assertEquals(WelneLia.NOTICE_CONTACT_CODE, picker.requestCode);
		// The picker answers with NOTICE_CONTACT_CODE as its result code, not RESULT_OK, and the
		// chosen ContactsItem list under "contacts"; this reply has the same shape.
		shadowOf(notice).receiveResult(picker.intent, WelneLia.NOTICE_CONTACT_CODE, new Intent().putExtra("contacts", new ArrayList<>(Arrays.asList(picked))));
	}

	static JSONObject lastMessage(SchoolServer server) throws Exception {
		// The newest stored message is the last entry; with an empty list getJSONObject(-1) throws
		// JSONException.
		return server.list("message_texts").getJSONObject(server.list("message_texts").length() - 1);
	}

	/** Who a message reached, as the stand-in holds it ("Student2"...). */
	static List<String> receiversOf(SchoolServer server, JSONObject m) throws Exception {
		List<String> out = new ArrayList<>();
		// Every stored receiver row is scanned, and rows of other messages are skipped by
		// message_text_id.
		for (int i = 0; i < server.list("message_receivers").length(); i++) {
			JSONObject r = server.list("message_receivers").getJSONObject(i);
			// Type and id are joined without a separator, e.g. receiver_type Student with
			// receiver_id 2 gives Student2; the order follows the stored rows.
			if (r.getInt("message_text_id") == m.getInt("id")) out.add(r.getString("receiver_type") + r.getInt("receiver_id"));
		}
		return out;
	}

	@Test
	public void teacherCentrePagesReceivedAndSentAndOpensDetailsAndComposer() throws Exception {
		// Entered through homeMessage_line, the centre's title is 消息中心.
		MessagePage page = open(home(TEACHER, TEACHER_PSD), R.id.homeMessage_line, MessagePage.class);
		assertEquals("消息中心", ((TextView) nav(page, 2)).getText().toString());
		PullToRefreshListView received = tab(page, 0), sent = tab(page, 1);
		// Both tabs load their first ten at once.
		waitFor(() -> rows(received) == 10 && rows(sent) == 10);
		assertEquals("刘洋", text(row(received, 0), R.id.messageName_tv));
		assertEquals("春游路线和时间表见图", text(row(received, 0), R.id.messageInfo1_tv));
		assertEquals(2, ((ViewGroup) row(received, 0).findViewById(R.id.imgeList_line)).getChildCount());
		assertEquals("初一(1)班", text(row(sent, 0), R.id.messageName_tv));
		assertEquals(PullToRefreshBase.Mode.BOTH, received.getMode());
		pull(received, true);
		pull(sent, true);
		// The received side holds twelve messages and the sent side eleven, so one pull-up each
		// adds two and one.
		waitFor(() -> rows(received) == 12 && rows(sent) == 11);
		assertEquals("周一升旗仪式七点半集合", text(row(received, 11), R.id.messageInfo1_tv));
		// Two rows, fewer than ten, end paging on the received tab.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, received.getMode());
		assertEquals(0, shownWhilePulled(received, R.id.messageName_tv));
		// A refresh empties the list and refills the first ten.
		waitFor(() -> rows(received) == 10);
		clickRow(sent, 0);
		MessageDetailsPage details = started(page, MessageDetailsPage.class);
		// The receiver label is read through the window's decor view.
		assertEquals("接收对象:初一(1)班", text(details.getWindow().getDecorView(), R.id.detailsReceiver_tv));
		// This sent message carries a voice part, so its voice row is shown.
		assertEquals(View.VISIBLE, details.findViewById(R.id.messageVoice_line).getVisibility());
		ListView replies = (ListView) details.findViewById(R.id.listView);
		((EditText) details.findViewById(R.id.detalisReply_et)).setText("请家长今晚签字");
		click(details.findViewById(R.id.detailsSeed_btn));
		waitFor(() -> replies.getCount() == 1);
		JSONArray saved = server.list("message_replies");
		// The reply is stored against message 23, the id of the first sent row.
		assertEquals(23, saved.getJSONObject(saved.length() - 1).getInt("message_id"));
		click(nav(page, 1));
		// The nav button at index 1 opens the composer.
		assertEquals(MessageNoticePage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theListFragmentShowsEachSendersPictureAndReceivers() throws Exception {
		login(TEACHER, TEACHER_PSD);
		// the teacher has no picture; 刘洋, who sent the newest message, has one
		server.find("people", 4).put("portrait", "/uploads/liu.png");
		// A bare FragmentActivity hosts the list fragments alone, without MessagePage around them.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The second argument picks the side: 1 gives the received list and 2 the sent list, as
		// the rows below show.
		Fragment received = com.welnelia.tfanaizhong.fragment.MessageListPage.newInstance("", 1);
		Fragment sent = com.welnelia.tfanaizhong.fragment.MessageListPage.newInstance("", 2);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, received).add(android.R.id.content, sent).commit();
		// executePendingTransactions makes both fragments create their views now, so getView()
		// below returns them.
		host.getSupportFragmentManager().executePendingTransactions();
		View r = received.getView().findViewById(R.id.listView), s = sent.getView().findViewById(R.id.listView);
		waitFor(() -> rows(r) == 10 && rows(s) == 10);
		// The stored relative portrait path comes back as a full URL in the item's icon.
		assertEquals("https://www.school-server.example/uploads/liu.png", ((MessageItem) adapter(r).getItem(0)).icon);
		assertEquals("初一(1)班", text(row(s, 0), R.id.messageName_tv));
		// The sent row keeps the message's id in infoId.
		assertEquals(23, ((MessageItem) adapter(s).getItem(0)).infoId);
		// A refresh empties the sent list and reloads its ten.
		assertEquals(0, shownWhilePulled(s, R.id.messageName_tv));
		waitFor(() -> rows(s) == 10);
	}

	@Test
	public void studentInboxPagesAndPlaysAVoiceMessage() throws Exception {
		HomePage home = home(STUDENT, STUDENT_PSD);
		Map<String, JSONObject> session = lapseSessions(); // the session has lapsed on the server: the first load fails, and the list can be pulled
		// The 家校互动 tile opens the student inbox, MessageStudentPage.
		MessageStudentPage page = open(home, R.id.homeItemJxhd_layout, MessageStudentPage.class);
		assertEquals("家校互动", ((TextView) nav(page, 2)).getText().toString());
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.listView);
		// The failed first load leaves only a pull from the start.
		waitFor(() -> list.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		server.tokens.putAll(session);
		// With the sessions back, a refresh from the start loads the first ten.
		pull(list, false);
		waitFor(() -> rows(list) == 10);
		assertEquals("王建国", text(row(list, 0), R.id.messageName_tv));
		// The first message is voice only, so its text line is gone.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.messageInfo1_tv).getVisibility());
		assertEquals("美术课带水彩笔", text(row(list, 1), R.id.messageInfo1_tv));
		pull(list, true);
		// Eleven messages in all: the second page adds one and ends paging.
		waitFor(() -> rows(list) == 11);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		assertEquals(0, shownWhilePulled(list, R.id.messageName_tv));
		waitFor(() -> rows(list) == 10);
		MessageItem voice = (MessageItem) adapter(list).getItem(0);
		// Registers a 2500 ms length for the voice's source so the shadow media player can prepare
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.voice), new ShadowMediaPlayer.MediaInfo(2500, 0));
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a comma before the decimals
		try {
			click(row(list, 0).findViewById(R.id.messageVoice_line)); // played in the list
			// 2500 ms shows as "2.5 '" with a point even under a German default locale.
			waitFor(() -> text(row(list, 0), R.id.messageLong_tv).equals("2.5 '"));
			clickRow(list, 0);
		} finally {
			// The default locale is restored even when a step fails, so later tests run in the
			// usual one.
			Locale.setDefault(locale);
		}
		MessageDetailsPage details = started(page, MessageDetailsPage.class);
		ImageView voiceIv = (ImageView) details.findViewById(R.id.messageVoice_iv);
		// The German locale is set again for playback on the detail page.
		Locale.setDefault(Locale.GERMANY);
		try {
			click(details.findViewById(R.id.messageVoice_line));
			// While the voice plays, the icon turns to the play drawable.
			waitFor(() -> icon(voiceIv) == R.drawable.icon_item_voice_play);
			assertEquals("2.5 '", text(details.getWindow().getDecorView(), R.id.messageLong_tv));
		} finally {
			Locale.setDefault(locale);
		}
		// A second tap turns the icon back to the pause drawable.
		click(details.findViewById(R.id.messageVoice_line));
		assertEquals(R.drawable.icon_item_voice_pause, icon(voiceIv));
	}

	@Test
	public void teacherReadsAReceivedMessageSeesRepliesRepliesAndZoomsAnImage() throws Exception {
		// Through the 家校互动 tile the teacher lands on MessagePage.
		MessagePage page = open(home(TEACHER, TEACHER_PSD), R.id.homeItemJxhd_layout, MessagePage.class);
		PullToRefreshListView received = tab(page, 0);
		waitFor(() -> rows(received) == 10);
		clickRow(received, 0);
		MessageDetailsPage details = started(page, MessageDetailsPage.class);
		View screen = details.getWindow().getDecorView();
		assertEquals("刘洋", text(screen, R.id.detailsName_tv));
		assertEquals("春游路线和时间表见图", text(screen, R.id.detailsInfo_tv));
		ListView replies = (ListView) details.findViewById(R.id.listView);
		// The first received message has one stored reply.
		waitFor(() -> replies.getCount() == 1);
		// Rows are built straight from the adapter with getView, without a layout pass.
		assertEquals("收到，谢谢", text(replies.getAdapter().getView(0, null, replies), R.id.replyInfo_tv));
		click(details.findViewById(R.id.detailsSeed_btn));
		// An empty reply is refused with a toast before anything is sent.
		assertEquals("抱歉,请输入回复内容", ShadowToast.getTextOfLatestToast());
		EditText reply = (EditText) details.findViewById(R.id.detalisReply_et);
		reply.setText("好的，周五带学生出发");
		click(details.findViewById(R.id.detailsSeed_btn));
		// The sent reply is appended as the second row.
		waitFor(() -> replies.getCount() == 2);
		assertEquals("好的，周五带学生出发", text(replies.getAdapter().getView(1, null, replies), R.id.replyInfo_tv));
		assertEquals("王建国", text(replies.getAdapter().getView(1, null, replies), R.id.replyName_tv));
		// The input is cleared once the reply is sent.
		assertEquals("", reply.getText().toString());
		JSONObject saved = server.list("message_replies").getJSONObject(1);
		// The stored reply points at message 12, the message opened above.
		assertEquals(12, saved.getInt("message_id"));
		assertEquals(1, saved.getInt("sender_id"));
		ViewGroup images = (ViewGroup) details.findViewById(R.id.imgeList_line);
		assertEquals(2, images.getChildCount());
		// Tapping the second picture opens the zoom page.
		click(images.getChildAt(1).findViewById(R.id.imageBg_iv));
		MessageDetailsImageScalePage scale = started(details, MessageDetailsImageScalePage.class);
		// Extra "i" carries the picture's index, 1 here; -1 would mean the extra is missing.
		assertEquals(1, scale.getIntent().getIntExtra("i", -1));
		assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) scale.findViewById(R.id.iv_photo)).getScaleType());
	}

	@Test
	public void teacherSendsTextWithAPhotoOnADateAndTheSentTabReloads() throws Exception {
		MessagePage centre = open(home(TEACHER, TEACHER_PSD), R.id.homeItemJxhd_layout, MessagePage.class);
		PullToRefreshListView sent = tab(centre, 1);
		waitFor(() -> rows(sent) == 10);
		// Before sending, row 1 of the sent tab holds an older message; the new one is expected on
		// row 0 later.
		assertEquals("美术课带水彩笔", text(row(sent, 1), R.id.messageInfo1_tv));
		click(nav(centre, 1));
		MessageNoticePage notice = started(centre, MessageNoticePage.class);
		// One class as receiver: id 11, type 1, flags 3, idType 0.
		pickReceivers(notice, receiver(11, "初一(1)班", 1, 3, 0));
		assertEquals("初一(1)班", text(notice.getWindow().getDecorView(), R.id.noticeReceiver_tv));
		int before = server.list("message_texts").length();
		click(notice.findViewById(R.id.noticeOk_btn));
		// Without text the send is refused with this toast, and message_texts keeps its length.
		assertEquals("抱歉，请填写描述信息", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.list("message_texts").length());
		attachPhoto(notice, R.id.noticeTextAddImage_Btn);
		ViewGroup photos = (ViewGroup) notice.findViewById(R.id.noticeTextmageList_line);
		// The photo row fills once the upload is done.
		waitFor(() -> photos.getChildCount() == 1);
		// The photo is uploaded before sending, so its record already sits last in
		// message_attachs, with attach_type 1.
		JSONObject photo = server.list("message_attachs").getJSONObject(server.list("message_attachs").length() - 1);
		assertEquals(1, photo.getInt("attach_type"));
		// send on a later date
		notice.findViewById(R.id.noticeToggle_btn).performClick();
		click(notice.findViewById(R.id.noticeTimmin_rl));
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2027, 0, 15);
		// Month index 0 is the first month and shows as 01 in the label.
		click(date.findViewById(R.id.ok));
		assertEquals("2027-01-15", text(notice.getWindow().getDecorView(), R.id.noticeTiming_tv));
		((EditText) notice.findViewById(R.id.noticeEdit_et)).setText("周五春游，请带好水和午餐");
		click(notice.findViewById(R.id.noticeOk_btn));
		waitFor(notice::isFinishing);
		JSONObject m = lastMessage(server);
		assertEquals("周五春游，请带好水和午餐", m.getString("content"));
		assertEquals("2027-01-15", m.getString("schedule_date"));
		// The message refers to the uploaded photo by its attachment id.
		assertEquals(photo.getInt("id"), m.getJSONArray("attach_ids").getInt(0));
		// The class receiver expands to three student receivers.
		assertEquals(Arrays.asList("Student2", "Student6", "Student7"), receiversOf(server, m));
		// The composer saves its receivers as recent contacts in shared preferences under
		// "contacts", with the class first.
		List<ContactsItem> recent = SharePreferencesUtils.StringToList((String) SharePreferencesUtils.getData(notice, "contacts", ""));
		assertEquals("初一(1)班", recent.get(0).name);
		// the add.message broadcast reloads the sent tab with the new message first
		waitFor(() -> rows(sent) == 10 && "周五春游，请带好水和午餐".equals(text(row(sent, 0), R.id.messageInfo1_tv)));
		assertEquals("初一(1)班", text(row(sent, 0), R.id.messageName_tv));
		assertEquals(1, ((ViewGroup) row(sent, 0).findViewById(R.id.imgeList_line)).getChildCount());
	}

	@Test
	public void teacherRecordsPlaysBackAndSendsAVoiceNote() throws Exception {
		login(TEACHER, TEACHER_PSD);
		MessageNoticePage notice = start(MessageNoticePage.class, new Intent(RuntimeEnvironment.getApplication(), MessageNoticePage.class));
		// A single teacher as receiver: id 3, type 2, flags 4, idType 21.
		pickReceivers(notice, receiver(3, "张丽", 2, 4, 21));
		// The voice radio button swaps the text view for the voice view.
		notice.findViewById(R.id.noticeVoice_rb).performClick();
		assertEquals(View.VISIBLE, notice.findViewById(R.id.noticeVoiceView).getVisibility());
		assertEquals(View.GONE, notice.findViewById(R.id.noticeTextView).getVisibility());
		// hold the microphone for a moment; the stand-in recorder writes no sound, so the test puts it where the recorder was told to
		View mic = notice.findViewById(R.id.noticeVoice_iv);
		// Touch down on the microphone starts recording, and the time label counts up while it is
		// held.
		mic.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		TextView voiceTime = (TextView) notice.findViewById(R.id.noticeVoiceTime_tv);
		// Holding is simulated by waiting until the label reaches 1.5.
		waitFor(() -> voiceTime.getText().toString().startsWith("1.5"));
		File sound = new File(Environment.getExternalStorageDirectory(), "welnelia/voice.amr");
		// An AMR header line and a few bytes are written to welnelia/voice.amr in external storage
		// before the touch ends.
		Files.write(sound.toPath(), "#!AMR\n voice".getBytes("UTF-8"));
		// Touch up ends the recording and shows the play button.
		mic.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		ImageView play = (ImageView) notice.findViewById(R.id.noticePlayer_iv);
		assertEquals(View.VISIBLE, play.getVisibility());
		// play it back: the length stays in the voice label, the schedule label keeps its hint
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(notice.getApplicationContext(), Uri.fromFile(sound)), new ShadowMediaPlayer.MediaInfo(1500, 0));
		click(play);
		// The play button stays unclickable while the note plays.
		assertFalse(play.isClickable());
		// Two seconds pass the 1500 ms length, so playback completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Completion makes the play button clickable again.
		waitFor(play::isClickable);
		assertEquals("", text(notice.getWindow().getDecorView(), R.id.noticeTiming_tv));
		assertTrue(voiceTime.getText().toString().endsWith(" '' "));
		click(notice.findViewById(R.id.noticeOk_btn));
		waitFor(notice::isFinishing);
		JSONObject m = lastMessage(server);
		JSONObject attach = server.find("message_attachs", m.getJSONArray("attach_ids").getInt(0));
		// The voice note is stored as attachment type 2, where the photo test saw 1.
		assertEquals(2, attach.getInt("attach_type"));
		assertEquals(Arrays.asList("Teacher3"), receiversOf(server, m));
		// target holds the receiver's name as shown in the composer.
		assertEquals("张丽", m.getString("target"));
	}

	@Test
	public void receiversArePickedFromRecentClassesAndADepartmentsMembers() throws Exception {
		login(TEACHER, TEACHER_PSD);
		// two students of 初一(1)班 a previous message went to
		SharePreferencesUtils.saveData(RuntimeEnvironment.getApplication(), "contacts", SharePreferencesUtils.ListToString(
				Arrays.asList(receiver(2, "李小明", 2, 5, 11), receiver(6, "王小红", 2, 5, 11))));
		MessageNoticePage notice = start(MessageNoticePage.class, new Intent(RuntimeEnvironment.getApplication(), MessageNoticePage.class));
		click(notice.findViewById(R.id.noticeReceiver_btn));
		ShadowActivity.IntentForResult asked = shadowOf(notice).getNextStartedActivityForResult();
		// The picker is started from the composer's own request so its result can be checked and
		// then handed back.
		MessageNoticeContactsPage picker = start(MessageNoticeContactsPage.class, asked.intent);
		PullToRefreshListView recent = tab(picker, 0), departments = tab(picker, 1);
		// The recent tab shows the two saved contacts and the departments tab one department.
		waitFor(() -> rows(recent) == 2 && rows(departments) == 1);
		box(recent, 0).performClick();
		box(recent, 1).performClick();
		// The third radio button shows the classes tab; idling lets its fragment be created before
		// it is looked up.
		picker.findViewById(R.id.messageRadio3_rb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView classes = tab(picker, 2);
		waitFor(() -> rows(classes) == 3);
		assertEquals("   初一(1)班", box(classes, 0).getText().toString());
		box(classes, 0).performClick();
		// open the department's members and check two of them
		clickRow(departments, 0);
		MessageNoticeReceiverPage members = started(picker, MessageNoticeReceiverPage.class);
		assertEquals("教务处", ((TextView) nav(members, 2)).getText().toString());
		PullToRefreshListView teachers = (PullToRefreshListView) members.findViewById(R.id.contactsList);
		// Three teachers belong to the department; the second and third get checked.
		waitFor(() -> rows(teachers) == 3);
		assertEquals("   张丽", box(teachers, 1).getText().toString());
		box(teachers, 1).performClick();
		box(teachers, 2).performClick();
		click(members.findViewById(R.id.noticeOk_btn));
		click(members.findViewById(R.id.noticeOk_btn)); // a second tap before it closes
		// The members page closes after the first tap.
		assertTrue(members.isFinishing());
		// Idling runs the pending main-looper work before the picker's OK is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		// a group gives way to its checked members; a second tap before the picker closes adds nobody twice
		click(picker.findViewById(R.id.noticeOk_btn));
		click(picker.findViewById(R.id.noticeOk_btn));
		// The picker answers with NOTICE_CONTACT_CODE as its result code.
		assertEquals(WelneLia.NOTICE_CONTACT_CODE, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		List<String> names = new ArrayList<>();
		for (ContactsItem c : (List<ContactsItem>) result.getSerializableExtra("contacts")) names.add(c.name + c.flags);
		// Name plus flags: the two recent students keep flags 5, the two checked members have 4,
		// the checked class is not listed, and nobody appears twice.
		assertEquals(Arrays.asList("李小明5", "王小红5", "张丽4", "刘洋4"), names);
		// Handing the result to the composer fills its receiver label.
		shadowOf(notice).receiveResult(asked.intent, WelneLia.NOTICE_CONTACT_CODE, result);
		// Names are joined with 、 in result order.
		assertEquals("李小明、王小红、张丽、刘洋", text(notice.getWindow().getDecorView(), R.id.noticeReceiver_tv));
	}
}
