/*
 * Exercises the consultation and appointment pages as a student and as a teacher. Both log in one
 * after the other against the same SchoolServer data, so one side's writes show up in the other
 * side's lists. Lists are PullToRefreshListViews read through AppTest's rows, row and text
 * helpers. Loads finish off the main thread, so each check polls with waitFor. After every send,
 * the server's JSON store is read directly through list and find to confirm what the page posted,
 * such as sender_type, receiver_id and the read flags.
 */
package com.welnelia.tfanaizhong.act.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnelia.tfanaizhong.AppTest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Consultations and appointments: the lists, asking a teacher, and both sides' replies in a thread. */
public class ConsultTest extends AppTest {

	/** Logs in and opens a list page as FragmentMy's row does (ToolUtils.gotoIntent). */
	<T extends Activity> T myPage(String mobile, String psd, Class<T> page) throws Exception {
		// The HomePage that home() returns is dropped; only the login it performs matters, since
		// the list page is then started on its own with a bare intent.
		home(mobile, psd);
		return start(page, new Intent(RuntimeEnvironment.getApplication(), page));
	}

	/** Clicks the list's row i and starts the page it opens. */
	static <T extends Activity> T openRow(Activity list, PullToRefreshListView rows, int i, Class<T> page) {
		clickRow(rows, i);
		return started(list, page);
	}

	@Test
	public void studentListsConsultationsAndOpeningOneClearsItsUnreadMark() throws Exception {
		MyConsultPage page = myPage(STUDENT, STUDENT_PSD, MyConsultPage.class);
		// For a student, the bar's second child, which opens the ask page, is visible; for a
		// teacher it is GONE.
		assertEquals(View.VISIBLE, ((NavigationBarView) page.findViewById(R.id.consultNavBarView)).getChildAt(1).getVisibility());
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.consultListView);
		waitFor(() -> rows(list) == 1);
		assertEquals("王建国", text(list, 0, R.id.my_consult_name));
		assertEquals("老师，期中考试考哪几章？", text(list, 0, R.id.my_consult_content));
		// consultTip_tv marks an unread consultation, and the seeded one is unread for the
		// student.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.consultTip_tv).getVisibility());

		ConsultDetailsPage details = openRow(page, list, 0, ConsultDetailsPage.class);
		assertEquals("李小明", text(details, R.id.my_consult_name));
		assertEquals("王建国", text(details, R.id.my_consult_object));
		ListView replies = (ListView) details.findViewById(R.id.consult_listView);
		waitFor(() -> replies.getCount() == 1);
		View reply = replies.getAdapter().getView(0, null, replies);
		assertEquals("王建国", ((TextView) reply.findViewById(R.id.my_consult_details_replyname)).getText().toString());
		// The person line shows the other side followed by ": ". Here the teacher's reply was
		// addressed to the student.
		assertEquals("李小明: ", ((TextView) reply.findViewById(R.id.my_consult_details_replyperson)).getText().toString());
		assertEquals("第一到第四章，重点是第三章。", ((TextView) reply.findViewById(R.id.my_consult_details_replycontent)).getText().toString());
		// Opening the details marks the consultation read on the server, and the reloaded list
		// then hides the tip.
		assertTrue(server.find("consultations", 1).getBoolean("student_readed"));
		waitFor(() -> rows(list) == 1 && row(list, 0).findViewById(R.id.consultTip_tv).getVisibility() == View.INVISIBLE);

		// A pull-down refresh must show no content rows while it runs, then bring the single row
		// back once it ends.
		assertEquals(0, shownWhilePulled(list, R.id.my_consult_content));
		waitFor(() -> !list.isRefreshing());
		assertEquals(1, rows(list));
	}

	@Test
	public void listsThatFailedToLoadArePulledAgainAndKeepTheirPlaceOnPullUp() throws Exception {
		// Ten more consultations and ten more appointments for student 2 and teacher 1 make 11 of
		// each. The first load shows 10 rows and the pull-up adds the 11th.
		for (int i = 0; i < 10; i++) {
			for (String kind : new String[] {"consultations", "appointments"}) {
				server.list(kind).put(new JSONObject().put("id", server.newId()).put("student_id", 2).put("teacher_id", 1)
						.put("content", "问题" + i).put("datetime", "2016-03-01 08:00:00").put("responses", new JSONArray()));
			}
		}
		home(STUDENT, STUDENT_PSD);
		Map<String, JSONObject> session = lapseSessions(); // the session has lapsed on the server: both first loads fail
		PullToRefreshListView[] lists = {
				(PullToRefreshListView) start(MyConsultPage.class, new Intent(RuntimeEnvironment.getApplication(), MyConsultPage.class)).findViewById(R.id.consultListView),
				(PullToRefreshListView) start(MyPactPage.class, new Intent(RuntimeEnvironment.getApplication(), MyPactPage.class)).findViewById(R.id.pactListView)};
		// A failed first load still leaves each list pullable (mode not DISABLED), which is what
		// allows the retry.
		waitFor(() -> lists[0].getMode() != Mode.DISABLED && lists[1].getMode() != Mode.DISABLED);
		server.tokens.putAll(session);
		for (PullToRefreshListView list : lists) {
			// A pull-down brings in the first page of 10 rows.
			pull(list, false);
			waitFor(() -> rows(list) == 10);
			ListView lv = list.getRefreshableView();
			// Scrolling near the end lets the kept position be checked. Waiting for a first
			// visible position past 2 confirms the scroll took effect.
			lv.setSelection(7);
			waitFor(() -> lv.getFirstVisiblePosition() > 2);
			int first = lv.getFirstVisiblePosition();
			pull(list, true); // the next page comes in below where the list was scrolled to
			waitFor(() -> rows(list) == 11);
			settle();
			// Appending page two must not move the viewport: the first visible row before and
			// after is the same.
			assertEquals(first, lv.getFirstVisiblePosition());
		}
	}

	@Test
	public void studentAsksATeacherPickedBeforeTheTeachersArrivedAndTheTeacherSeesIt() throws Exception {
		MyConsultPage page = myPage(STUDENT, STUDENT_PSD, MyConsultPage.class);
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.consultListView);
		waitFor(() -> rows(list) == 1);
		// The bar's second child opens the ask page. Its intent is captured here and started by
		// hand inside the lock.
		click(((NavigationBarView) page.findViewById(R.id.consultNavBarView)).getChildAt(1));
		Intent add = shadowOf(page).getNextStartedActivity();
		MyConsultAddPage ask;
		synchronized (server) { // the stand-in answers nothing until the teacher list is open
			ask = start(MyConsultAddPage.class, add);
			click(ask.findViewById(R.id.layoutAddConsult));
		}
		Dialog teachers = null;
		// The teacher picker is the dialog that holds consult_listView, searched among all shown
		// dialogs.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.consult_listView) != null) teachers = d;
		ListView names = (ListView) teachers.findViewById(R.id.consult_listView);
		// The names arrive only after the lock is released, so the picker opened empty and fills
		// in here.
		waitFor(() -> names.getCount() == 1);
		assertEquals("王建国", ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.tv_title)).getText().toString());
		// Picking a row closes the picker and writes that teacher's name into the ask page.
		names.performItemClick(null, 0, 0);
		assertFalse(teachers.isShowing());
		assertEquals("王建国", text(ask, R.id.myConsultAdd_tv));
		((EditText) ask.findViewById(R.id.myConsultAddEt)).setText("作业交到哪里？");
		// The counter shows characters typed over a 200-character limit; the question has 7
		// characters.
		assertEquals("7 / 200", text(ask, R.id.myConsultAddCount));
		click(ask.findViewById(R.id.myConsultAddButton));
		waitFor(() -> ask.isFinishing());
		waitFor(() -> rows(list) == 2);
		// The reloaded list has two rows, with the new question in row 0.
		assertEquals("作业交到哪里？", text(list, 0, R.id.my_consult_content));
		// The server appends, so the new consultation is at index 1, between student 2 and teacher
		// 1.
		JSONObject asked = server.list("consultations").getJSONObject(1);
		assertEquals(2, asked.getInt("student_id"));
		assertEquals(1, asked.getInt("teacher_id"));

		MyConsultPage teacher = myPage(TEACHER, TEACHER_PSD, MyConsultPage.class);
		assertEquals(View.GONE, ((NavigationBarView) teacher.findViewById(R.id.consultNavBarView)).getChildAt(1).getVisibility());
		PullToRefreshListView theirs = (PullToRefreshListView) teacher.findViewById(R.id.consultListView);
		waitFor(() -> rows(theirs) == 2);
		assertEquals("作业交到哪里？", text(theirs, 0, R.id.my_consult_content));
		// The new consultation shows as unread to the teacher.
		assertEquals(View.VISIBLE, row(theirs, 0).findViewById(R.id.consultTip_tv).getVisibility());
	}

	@Test
	public void studentAndTeacherReplyInAConsultationThread() throws Exception {
		MyConsultPage page = myPage(STUDENT, STUDENT_PSD, MyConsultPage.class);
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.consultListView);
		waitFor(() -> rows(list) == 1);
		ConsultDetailsPage details = openRow(page, list, 0, ConsultDetailsPage.class);
		ListView replies = (ListView) details.findViewById(R.id.consult_listView);
		waitFor(() -> replies.getCount() == 1);
		click(details.findViewById(R.id.consultSeed_btn));
		// Sending an empty reply only shows a toast.
		assertEquals("抱歉,请输入回复内容", ShadowToast.getTextOfLatestToast());
		((EditText) details.findViewById(R.id.consultReply_et)).setText("谢谢老师");
		click(details.findViewById(R.id.consultSeed_btn));
		// Polls for up to about 5 seconds (500 × 10 ms) until the server holds a second response;
		// it does not fail if none arrives.
		for (int i = 0; i < 500 && server.find("consultations", 1).getJSONArray("responses").length() < 2; i++) Thread.sleep(10);
		synchronized (server) { // the thread's old lines go while it is fetched again after the reply
			waitFor(() -> text(details, R.id.consultReply_et).isEmpty());
			shadowOf(Looper.getMainLooper()).idle();
			// With answers held back, the page has already emptied the reply box and cleared the
			// visible lines while the thread reloads.
			assertEquals(0, replies.getChildCount());
		}
		waitFor(() -> replies.getCount() == 2);
		// The student's line is index 1: the student is the sender and the teacher the receiver.
		View mine = replies.getAdapter().getView(1, null, replies);
		assertEquals("李小明", ((TextView) mine.findViewById(R.id.my_consult_details_replyname)).getText().toString());
		assertEquals("王建国: ", ((TextView) mine.findViewById(R.id.my_consult_details_replyperson)).getText().toString());
		assertEquals("", text(details, R.id.consultReply_et));

		MyConsultPage teacher = myPage(TEACHER, TEACHER_PSD, MyConsultPage.class);
		PullToRefreshListView theirs = (PullToRefreshListView) teacher.findViewById(R.id.consultListView);
		waitFor(() -> rows(theirs) == 1);
		ConsultDetailsPage thread = openRow(teacher, theirs, 0, ConsultDetailsPage.class);
		ListView lines = (ListView) thread.findViewById(R.id.consult_listView);
		waitFor(() -> lines.getCount() == 2);
		((EditText) thread.findViewById(R.id.consultReply_et)).setText("不客气");
		click(thread.findViewById(R.id.consultSeed_btn));
		waitFor(() -> lines.getCount() == 3);
		JSONArray held = server.find("consultations", 1).getJSONArray("responses");
		// sender_type is 2 for the student's line and 1 for the teacher's. The teacher's reply
		// sets student_readed back to false.
		assertEquals(2, held.getJSONObject(1).getInt("sender_type"));
		assertEquals(1, held.getJSONObject(2).getInt("sender_type"));
		assertEquals("不客气", held.getJSONObject(2).getString("content"));
		assertFalse(server.find("consultations", 1).getBoolean("student_readed"));
	}

	@Test
	public void appointmentsShowTheStudentToTheTeacherAndTheTeacherToTheStudent() throws Exception {
		MyPactPage page = myPage(TEACHER, TEACHER_PSD, MyPactPage.class);
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.pactListView);
		waitFor(() -> rows(list) == 1);
		assertEquals("李小明", text(list, 0, R.id.my_pact_name));
		// The school name follows the student's name with a leading space and parentheses.
		assertEquals(" (第一实验中学)", text(list, 0, R.id.my_pact_school));
		assertEquals("想约周六上午讲一下一次函数。", text(list, 0, R.id.pactContent_tv));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.pactTip_tv).getVisibility());
		assertEquals(0, shownWhilePulled(list, R.id.pactContent_tv));
		waitFor(() -> !list.isRefreshing());
		PactDetailsPage details = openRow(page, list, 0, PactDetailsPage.class);
		assertEquals("李小明", text(details, R.id.my_pact_name));
		assertEquals("王建国", text(details, R.id.my_pact_object));

		MyPactPage student = myPage(STUDENT, STUDENT_PSD, MyPactPage.class);
		PullToRefreshListView theirs = (PullToRefreshListView) student.findViewById(R.id.pactListView);
		waitFor(() -> rows(theirs) == 1);
		assertEquals("王建国", text(theirs, 0, R.id.my_pact_name));
		assertEquals(View.INVISIBLE, row(theirs, 0).findViewById(R.id.pactTip_tv).getVisibility());
	}

	@Test
	public void studentAndTeacherReplyInAnAppointmentThread() throws Exception {
		MyPactPage page = myPage(STUDENT, STUDENT_PSD, MyPactPage.class);
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.pactListView);
		waitFor(() -> rows(list) == 1);
		PactDetailsPage details = openRow(page, list, 0, PactDetailsPage.class);
		// Appointment replies use a PullToRefreshListView, unlike the consultation thread's plain
		// ListView.
		PullToRefreshListView replies = (PullToRefreshListView) details.findViewById(R.id.my_pact_listView);
		((EditText) details.findViewById(R.id.my_pact_Reply_et)).setText("周六九点可以吗？");
		click(details.findViewById(R.id.my_pact_Seed_btn));
		// The thread starts empty, so the student's line becomes its only row.
		waitFor(() -> rows(replies) == 1);
		assertEquals("李小明", text(replies, 0, R.id.my_pact_details_replyname));
		assertEquals("王建国: ", text(replies, 0, R.id.my_pact_details_replyperson));
		assertEquals("周六九点可以吗？", text(replies, 0, R.id.my_pact_details_replycontent));
		assertEquals(0, shownWhilePulled(replies, R.id.my_pact_details_replycontent));
		waitFor(() -> rows(replies) == 1);

		MyPactPage teacher = myPage(TEACHER, TEACHER_PSD, MyPactPage.class);
		PullToRefreshListView theirs = (PullToRefreshListView) teacher.findViewById(R.id.pactListView);
		waitFor(() -> rows(theirs) == 1);
		PactDetailsPage thread = openRow(teacher, theirs, 0, PactDetailsPage.class);
		PullToRefreshListView lines = (PullToRefreshListView) thread.findViewById(R.id.my_pact_listView);
		waitFor(() -> rows(lines) == 1);
		((EditText) thread.findViewById(R.id.my_pact_Reply_et)).setText("可以");
		click(thread.findViewById(R.id.my_pact_Seed_btn));
		waitFor(() -> rows(lines) == 2);
		assertEquals("王建国", text(lines, 1, R.id.my_pact_details_replyname));
		JSONArray held = server.find("appointments", 1).getJSONArray("responses");
		// receiver_id follows the sender: the student's line goes to teacher 1 and the teacher's
		// to student 2.
		assertEquals(1, held.getJSONObject(0).getInt("receiver_id"));
		assertEquals(2, held.getJSONObject(1).getInt("receiver_id"));
		assertFalse(server.find("appointments", 1).getBoolean("student_readed"));
	}
}
