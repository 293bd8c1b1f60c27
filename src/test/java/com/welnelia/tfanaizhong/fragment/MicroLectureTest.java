/*
 * Drives a micro-lecture's detail page under Robolectric and checks both the screens and the
 * records in server.db: video playback controls, the introduction and teacher tabs, booking the
 * teacher, and writing, replying to and deleting evaluations. It also covers the lecture list's
 * scroll position and loads that fail and are then pulled again. Most tests log in through lecture
 * or lectures, which open the class tab's micro-lecture list and wait for its two rows before
 * anything else runs. Idling the main looper moves simulated time forward for the video, and
 * waitFor covers results that arrive after a server round trip.
 */
package com.welnelia.tfanaizhong.fragment;

import static com.welnelia.tfanaizhong.fragment.ClassTabTest.fragment;
import static com.welnelia.tfanaizhong.fragment.ClassTabTest.listView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.video.qkvideodemo.VideoController;
import com.video.qkvideodemo.VideoView;
import com.welnelia.tfanaizhong.AppTest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.HomePage;
import com.welnelia.tfanaizhong.act.page.PactDetailsPage;
import com.welnelia.tfanaizhong.act.page.WkClassDetailPage;
import com.welnelia.tfanaizhong.act.page.WkEvaluatePage;
import com.welnelia.tfanaizhong.act.page.WkEvaluateReplayPage;
import com.welnelia.tfanaizhong.bean.PactItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** A micro-lecture's page: its video, tabs and booking of its teacher, and its evaluations. */
public class MicroLectureTest extends AppTest {

	@Test
	public void videoPlaysPausesSeeksGoesFullScreenAndTheTabsShowTheLecture() throws Exception {
		WkClassDetailPage page = lecture(STUDENT, STUDENT_PSD, 1);
		VideoView video = (VideoView) page.findViewById(R.id.videView);
		// The controller's play, full-screen and seek views are looked up inside the VideoView by
		// fixed numeric ids rather than by R.id resources.
		ImageView play = (ImageView) video.findViewById(1111), full = (ImageView) video.findViewById(1112);
		SeekBar seek = (SeekBar) video.findViewById(1113);
		// The play button's tag names what its next click does: PAUSE_STATE while the clip plays,
		// and PLAY_STATE once paused, as checked right after the pause click.
		waitFor(() -> Integer.valueOf(VideoController.PAUSE_STATE).equals(play.getTag())); // prepared and playing
		// The bar's range is in milliseconds, so 3 s of idled time shows as progress 3000 and the
		// middle of the clip as 30000.
		assertEquals(60000, seek.getMax());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> seek.getProgress() >= 3000);
		// A tap on the video must show the control bar, which is the seek bar's parent.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, ((View) seek.getParent()).getVisibility());

		click(play); // pause: the clip stands still while time passes
		assertEquals(VideoController.PLAY_STATE, play.getTag());
		// Worked case: paused at 3000, five idle seconds, then resume and one more second gives
		// progress between 4000 and 6000, well below the 9000 a running clock would reach.
		int paused = seek.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		click(play);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> seek.getProgress() >= paused + 1000);
		assertTrue(seek.getProgress() < paused + 3000);

		// A fraction of 0.5 on a 60000 range lands near 30000, which the next wait checks.
		drag(seek, 0.5f); // to the middle of the clip
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> seek.getProgress() >= 30000);

		// The full-screen button toggles: the first click asks for landscape, the second returns
		// to portrait.
		click(full);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		click(full);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());

		ViewPager tabs = (ViewPager) page.findViewById(R.id.wkPager);
		assertEquals("用拼图的方法证明勾股定理，并用它求直角三角形的边长。",
				((TextView) fragment(tabs, 0).getView().findViewById(R.id.fragment_class_wk_introduce)).getText().toString());
		((RadioButton) page.findViewById(R.id.classRadiowk_abstract_rb)).performClick();
		// Page 2 lies beyond the pager's default one-page offscreen limit from page 0, so its view
		// only exists after the radio button switches to it; hence the wait.
		waitFor(() -> fragment(tabs, 2).getView() != null);
		View teacher = fragment(tabs, 2).getView();
		assertEquals("王建国", ((TextView) teacher.findViewById(R.id.fragment_wk_abstract_name)).getText().toString());
		assertEquals("数学高级教师", ((TextView) teacher.findViewById(R.id.fragment_wk_abstract_post)).getText().toString());
	}

	@Test
	public void studentBooksTheTeacherThenFindsTheBookingAgain() throws Exception {
		WkClassDetailPage page = lecture(STUDENT, STUDENT_PSD, 0);
		// With no booking yet for this lecture, tapping the time layout opens the booking dialog,
		// read back as the latest dialog.
		click(page.findViewById(R.id.wkclass_details_time_layout));
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.pact_ok));
		// Confirming with empty content is refused with a toast and leaves the dialog open for the
		// text entered next.
		assertEquals("抱歉,请输入约课内容", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.myPactAddEt)).setText("想请老师讲讲文言虚词");
		click(dialog.findViewById(R.id.pact_ok));
		assertTrue(!dialog.isShowing());
		// The details page starts only after the server answers, so the test waits for the intent
		// instead of reading it at once.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent pact = shadowOf(page).getNextStartedActivity();
		assertEquals(PactDetailsPage.class.getName(), pact.getComponent().getClassName());
		JSONArray booked = server.db.getJSONArray("appointments");
		// The appointments list grows from one entry to two, and the new one is appended at index
		// 1.
		assertEquals(2, booked.length());
		JSONObject made = booked.getJSONObject(1);
		// Row 0's lecture has id 302; the booking links it to the student (id 2) and the lecture's
		// teacher (id 1).
		assertEquals(302, made.getInt("lecture_id"));
		assertEquals(2, made.getInt("student_id"));
		assertEquals(1, made.getInt("teacher_id"));
		// The "pacts" extra carries the booking as stored, so its id must equal the server row's
		// id.
		PactItem item = (PactItem) pact.getSerializableExtra("pacts");
		assertEquals(made.getInt("id"), item.id);
		assertEquals("想请老师讲讲文言虚词", item.pactContent);
		assertEquals("王建国", item.pactTeacherName);
		assertEquals("李小明", item.pactStudentName);

		// A second tap finds the existing booking and opens its details with the same id; the
		// count staying at 2 shows nothing new was created.
		click(page.findViewById(R.id.wkclass_details_time_layout)); // now loads the booking instead
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(made.getInt("id"), ((PactItem) shadowOf(page).getNextStartedActivity().getSerializableExtra("pacts")).id);
		assertEquals(2, booked.length());
	}

	@Test
	public void studentEvaluatesWithStarsAndTextThenDeletesTheEvaluation() throws Exception {
		WkClassDetailPage page = lecture(STUDENT, STUDENT_PSD, 0);
		View list = evaluations(page);
		click(list.findViewById(R.id.fragment_class_wk_evaluate_layout));
		// Robolectric only records started intents, so each page reached by a click is started by
		// the test itself from that intent.
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(302, intent.getIntExtra("lecture_id", 0));
		WkEvaluatePage form = start(WkEvaluatePage.class, intent);
		// The form checks the rating before the text: with neither, the rating toast comes first;
		// with four stars and no text, the content toast follows.
		click(form.findViewById(R.id.classEvaluate_button));
		assertEquals("抱歉，请先评分", ShadowToast.getTextOfLatestToast());
		((RatingBar) form.findViewById(R.id.classEvaluate_ratingBar)).setRating(4);
		click(form.findViewById(R.id.classEvaluate_button));
		assertEquals("抱歉，请输入评价内容", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.fragment_class_wk_introduce)).setText("断句的方法很实用\n例句也好");
		click(form.findViewById(R.id.classEvaluate_button));
		// The form finishing is the sign that the server accepted the evaluation.
		waitFor(form::isFinishing);
		JSONArray comments = server.db.getJSONArray("lecture_comments");
		// The new comment is appended last, with critic_id 2 for the logged-in student and the
		// stars set on the bar.
		JSONObject mine = comments.getJSONObject(comments.length() - 1);
		assertEquals(4, mine.getInt("stars"));
		assertEquals(2, mine.getInt("critic_id"));
		assertEquals("断句的方法很实用\n例句也好", mine.getString("content"));

		// the wkreplays broadcast reloads the list, newest first, as does pulling down while scrolling;
		// pulling up brings the 11th where the reader is
		waitFor(() -> "断句的方法很实用\n例句也好".equals(text(list, LIST, 0, R.id.item_wk_evaluate_tv)));
		pullDownAndScroll(list, LIST);
		waitFor(() -> rows(list, LIST) == 10);
		ListView lv = listView(list, LIST);
		// From row 6, pulling up appends the 11th evaluation; the first visible position must
		// still be 6, so loading more does not jump the list.
		lv.setSelection(6);
		pull(list, LIST, true);
		waitFor(() -> rows(list, LIST) == 11);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, lv.getFirstVisiblePosition());

		// Only the reader's own evaluation, now at row 0, is deleted here; the list drops from 11
		// rows to 10, and row 0 then holds another evaluation.
		View row = row(list.findViewById(LIST), 0);
		click(row.findViewById(R.id.layout_delete));
		waitFor(() -> rows(list, LIST) == 10 && !"断句的方法很实用\n例句也好".equals(text(list, LIST, 0, R.id.item_wk_evaluate_tv)));
		// server.find gives null once the record is gone from lecture_comments.
		assertNull(server.find("lecture_comments", mine.getInt("id")));
	}

	@Test
	public void lecturesTeacherRepliesToAnEvaluationThenDeletesTheReply() throws Exception {
		Intent open = clickRow(lectures(TEACHER, TEACHER_PSD), R.id.wk_listView, 0);
		// Sessions are lapsed before the page starts, so its evaluation request fails; the wait
		// below checks that the list can still be pulled both ways after that failure.
		Map<String, JSONObject> session = lapseSessions(); // the session has lapsed on the server: the evaluations fail to load, and can be pulled
		WkClassDetailPage page = start(WkClassDetailPage.class, open);
		ViewPager tabs = (ViewPager) page.findViewById(R.id.wkPager);
		waitFor(() -> fragment(tabs, 1).getView() != null
				&& ((PullToRefreshListView) fragment(tabs, 1).getView().findViewById(LIST)).getMode() == PullToRefreshBase.Mode.BOTH);
		// Putting the returned sessions back into server.tokens lets the same token work again, so
		// the pull down (false) that follows loads the evaluations.
		server.tokens.putAll(session);
		pull(fragment(tabs, 1).getView(), LIST, false);
		View list = evaluations(page);
		View row = row(list.findViewById(LIST), 1);
		// For the teacher, the delete button on row 1 stays hidden until the evaluation has a
		// reply; later the same button removes the reply.
		assertEquals(View.GONE, row.findViewById(R.id.layout_delete).getVisibility());
		click(row.findViewById(R.id.layout_reply));
		Intent intent = shadowOf(page).getNextStartedActivity();
		// Row 1 is the evaluation with id 9, so the reply page receives comment_id 9.
		assertEquals(9, intent.getIntExtra("comment_id", 0));
		WkEvaluateReplayPage reply = start(WkEvaluateReplayPage.class, intent);
		click(reply.findViewById(R.id.wk_evaluate_replay_send));
		assertEquals("抱歉，请输入回复内容", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.wk_evaluate_replay)).setText("背得很熟，\n继续保持");
		click(reply.findViewById(R.id.wk_evaluate_replay_send));
		waitFor(reply::isFinishing);
		assertEquals("背得很熟，\n继续保持", server.find("lecture_comments", 9).getString("response"));

		// The list shows the reply with a "[教师回复]:" prefix once the reply page has saved it.
		waitFor(() -> "[教师回复]:背得很熟，\n继续保持".equals(text(list, LIST, 1, R.id.item_wk_evaluate_replycontent)));
		row = row(list.findViewById(LIST), 1);
		click(row.findViewById(R.id.layout_delete));
		// Deleting the reply clears the "response" field rather than removing the comment, so
		// optString gives an empty string.
		waitFor(() -> server.find("lecture_comments", 9).optString("response").isEmpty());
		// After the reload there are still 10 rows, and row 1 offers the reply button again.
		waitFor(() -> rows(list, LIST) == 10
				&& row(list.findViewById(LIST), 1).findViewById(R.id.layout_reply).getVisibility() == View.VISIBLE);
	}

	@Test
	public void lectureListKeepsItsPlaceAndShowsARatingThatCameSince() throws Exception {
		View wk = lectures(STUDENT, STUDENT_PSD);
		ListView lv = listView(wk, R.id.wk_listView);
		lv.setSelection(2);
		// setSelection takes effect only after layout, so the test waits before reading the
		// position it must keep.
		waitFor(() -> lv.getFirstVisiblePosition() > 0);
		int place = lv.getFirstVisiblePosition();
		long asked = System.currentTimeMillis();
		// Pulling up when there is no second page still makes a request; server.lastServed passing
		// the moment before the pull shows it was answered.
		pull(wk, R.id.wk_listView, true); // there is no second page
		waitFor(() -> server.lastServed > asked);
		settle();
		assertEquals(place, lv.getFirstVisiblePosition());
		View row = row(wk.findViewById(R.id.wk_listView), 1); // 勾股定理, not yet rated
		// Lecture 301 has no ratings yet, so its row shows the score text instead of the rating
		// bar.
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_wkclass_list_score).getVisibility());
		// A 4-star comment on lecture 301 is written straight into the server's data, so only a
		// reload can bring it to the list.
		server.list("lecture_comments").put(new JSONObject().put("id", server.newId()).put("lecture_id", 301)
				.put("critic_id", 2).put("stars", 4).put("content", "讲得清楚").put("response", ""));
		pullDownAndScroll(wk, R.id.wk_listView);
		// After the reload the row reads "1人评价", the rating bar replaces the score text, and the
		// row stays at position 1.
		waitFor(() -> "1人评价".equals(text(wk, R.id.wk_listView, 1, R.id.item_wkclass_list_evaluate)));
		row = row(wk.findViewById(R.id.wk_listView), 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ratingBar_wk).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.item_wkclass_list_score).getVisibility());
	}

	/**
	 * Id of the evaluation tab's pull-to-refresh list, passed to the row, text and pull helpers
	 * throughout.
	 */
	private static final int LIST = R.id.fragment_class_wk_evaluate_listView;

	@Test
	public void lectureListThatFailedToLoadCanBePulledAgain() throws Exception {
		HomePage home = home(STUDENT, STUDENT_PSD);
		// Lapsing the session before the class tab opens makes the lecture list's first load fail;
		// the wait checks that the list is still pullable both ways.
		Map<String, JSONObject> session = lapseSessions(); // the session has lapsed on the server
		click(home.findViewById(R.id.layout_class));
		waitFor(() -> home.findViewById(R.id.wk_listView) != null
				&& ((PullToRefreshListView) home.findViewById(R.id.wk_listView)).getMode() == PullToRefreshBase.Mode.BOTH);
		server.tokens.putAll(session);
		// With the sessions restored, a pull down (false) loads both lectures.
		pull(home.findViewById(R.id.wk_listView), false);
		waitFor(() -> rows(home.findViewById(R.id.wk_listView)) == 2);
	}

	/** Pulls the list down and scrolls it while the stand-in still holds the answer. */
	private void pullDownAndScroll(View root, int list) {
		// Both calls run under the server object's monitor, so any server code that synchronizes
		// on it waits until the list has been scrolled by 300 pixels.
		synchronized (server) {
			pull(root, list, false);
			listView(root, list).scrollListBy(300);
		}
	}

	/** Logs in and opens the 班级 tab's micro-lectures once both are listed. */
	private View lectures(String mobile, String password) throws Exception {
		HomePage home = home(mobile, password);
		click(home.findViewById(R.id.layout_class));
		// The class tab's pager exists only after the tab has been switched in, so the test waits
		// for it.
		waitFor(() -> home.findViewById(R.id.cPager) != null);
		ViewPager pager = (ViewPager) home.findViewById(R.id.cPager);
		((RadioButton) home.findViewById(R.id.classRadioWk_rb)).performClick();
		// The micro-lecture list is the pager's last page; its index comes from the adapter's
		// count rather than a fixed number.
		int last = pager.getAdapter().getCount() - 1;
		waitFor(() -> fragment(pager, last).getView() != null);
		View wk = fragment(pager, last).getView();
		// Both lectures must be listed before a caller clicks a row.
		waitFor(() -> rows(wk, R.id.wk_listView) == 2);
		return wk;
	}

	/** Opens one of the micro-lectures (0: 文言文断句, 1: 勾股定理). */
	private WkClassDetailPage lecture(String mobile, String password, int row) throws Exception {
		// clickRow gives the intent the list row started, and the detail page is started from it.
		return start(WkClassDetailPage.class, clickRow(lectures(mobile, password), R.id.wk_listView, row));
	}

	/** The 评价 tab's view once its first page of evaluations (10 of lecture 302's) is in. */
	private View evaluations(WkClassDetailPage page) throws Exception {
		((RadioButton) page.findViewById(R.id.classRadiowk_evaluate_rb)).performClick();
		// The evaluation list is page 1 of the detail pager, and its first page holds 10 of
		// lecture 302's evaluations.
		ViewPager tabs = (ViewPager) page.findViewById(R.id.wkPager);
		View list = fragment(tabs, 1).getView();
		waitFor(() -> rows(list, LIST) == 10);
		return list;
	}

	/** drags the seek bar's thumb to a fraction of its width and lets go */
	private static void drag(SeekBar seek, float to) {
		long t = SystemClock.uptimeMillis();
		// x lies on the track between the paddings; for example, width 200 with 10 px padding on
		// each side and to = 0.5 gives 10 + 0.5 × 180 = 100.
		float x = seek.getPaddingLeft() + to * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
		float y = seek.getHeight() / 2f;
		// Down, move and up at the same point share downTime t, with event times 50 ms apart, so
		// the bar sees one complete drag that ends at x.
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}
}
