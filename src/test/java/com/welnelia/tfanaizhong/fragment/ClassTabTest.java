/*
 * Exercises the 班级 tab and the 我的收藏 page through their fragments and pull-to-refresh lists.
 * classTab logs in and returns the tab's ViewPager, and fragment takes a page's Fragment from its
 * FragmentPagerAdapter. listView, mode, tap and pullDownShowsNoRows reach inside each
 * PullToRefreshListView. Tests click and pull, start detail and filter pages from the intents this
 * produces, and wait on row counts before checking titles and the server's collect records.
 * Several checks rest on the server's seeded data, such as courseware arriving as 10 rows and then
 * 2 more.
 */
package com.welnelia.tfanaizhong.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnelia.tfanaizhong.AppTest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.ClassShaixuanDetailPage;
import com.welnelia.tfanaizhong.act.page.ClassTkShaixuanDetailPage;
import com.welnelia.tfanaizhong.act.page.ClassWkShaixuanDetailPage;
import com.welnelia.tfanaizhong.act.page.HomePage;
import com.welnelia.tfanaizhong.act.page.ImageScaleClassPage;
import com.welnelia.tfanaizhong.act.page.KjClassDetailPage;
import com.welnelia.tfanaizhong.act.page.MyCollectPage;
import com.welnelia.tfanaizhong.act.page.TkClassDetailPage;
import com.welnelia.tfanaizhong.act.page.WkClassDetailPage;
import com.welnelia.tfanaizhong.bean.KjItem;
import com.welnelia.tfanaizhong.bean.WkItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import stub.SchoolServer;

/** The class tab: its tabs, the courseware and test bank lists with their filters and detail pages, and my collections. */
public class ClassTabTest extends AppTest {

	@Test
	public void teacherSeesThreeTabsAndStudentOnlyMicroLectures() throws Exception {
		ViewPager pager = classTab(TEACHER, TEACHER_PSD);
		// The teacher's pager holds three pages: courseware, test bank at index 1 and
		// micro-lectures at index 2.
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(fragment(pager, 1) instanceof TkClassFragment);
		((RadioButton) ((View) pager.getParent()).findViewById(R.id.classRadioWk_rb)).performClick();
		// The radio group sits beside the pager in its parent view, and choosing the micro-lecture
		// button moves the pager to index 2.
		assertEquals(2, pager.getCurrentItem());
		assertTrue(fragment(pager, 2) instanceof WkClassFragment);

		// Logging in again as the student replaces the pager with one that has only the
		// micro-lecture page, at index 0.
		pager = classTab(STUDENT, STUDENT_PSD);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(View.GONE, ((View) pager.getParent()).findViewById(R.id.classRadio_bg).getVisibility());
		View wk = fragment(pager, 0).getView();
		waitFor(() -> rows(wk, R.id.wk_listView) == 2);
		assertEquals("文言文断句", text(wk, R.id.wk_listView, 0, R.id.item_wkclass_list_title));
		click(wk.findViewById(R.id.shaixuan_button));
		// The filter intent is started from the HomePage, which is the pager's context.
		ClassWkShaixuanDetailPage filter = start(ClassWkShaixuanDetailPage.class,
				shadowOf((Activity) pager.getContext()).getNextStartedActivity());
		((RadioButton) filter.findViewById(R.id.radioButton3_1)).performClick(); // 八年级
		click(filter.findViewById(R.id.classShaixuan_button));
		// Title and count are awaited together, because the list may pass through states where
		// only one of them has changed.
		waitFor(() -> "勾股定理".equals(text(wk, R.id.wk_listView, 0, R.id.item_wkclass_list_title)) && rows(wk, R.id.wk_listView) == 1);
	}

	@Test
	public void coursewareListPagesSearchesFiltersAndOpensARow() throws Exception {
		ViewPager pager = classTab(TEACHER, TEACHER_PSD);
		Activity home = (Activity) pager.getContext();
		View kj = fragment(pager, 0).getView();
		// The first load shows 10 data rows.
		waitFor(() -> rows(kj, R.id.kj_listView) == 10);
		ListView lv = listView(kj, R.id.kj_listView);
		// Position 1 is counted with the list's headers and is the 最新资源 header row, not a data
		// row.
		tap(lv, 1); // the 最新资源 header opens nothing
		assertNull(shadowOf(home).getNextStartedActivity());
		lv.setSelection(11);
		// setSelection only takes effect on layout, so the wait ensures the list really scrolled
		// before its position is recorded.
		waitFor(() -> lv.getFirstVisiblePosition() > 2);
		int first = lv.getFirstVisiblePosition();
		// Pulling up, with true, asks for the next page.
		pull(kj, R.id.kj_listView, true);
		// the next page is added below, the list staying where it was scrolled to
		waitFor(() -> rows(kj, R.id.kj_listView) == 12 && lv.getFirstVisiblePosition() == first);
		assertEquals("一元一次方程课件", text(kj, R.id.kj_listView, 11, R.id.item_kjclass_list_title));
		// A pull down reloads from the first page, so the count returns to 10.
		pullDownShowsNoRows(kj, R.id.kj_listView);
		waitFor(() -> rows(kj, R.id.kj_listView) == 10);

		click(kj.findViewById(R.id.kj_search_iv));
		// An empty search is refused with a toast instead of a request.
		assertEquals(home.getString(R.string.search_empty_txt), ShadowToast.getTextOfLatestToast());
		((EditText) kj.findViewById(R.id.kj_search_et)).setText("方程");
		click(kj.findViewById(R.id.kj_search_iv));
		// Searching for 方程 leaves two rows.
		waitFor(() -> rows(kj, R.id.kj_listView) == 2);
		assertEquals("二元一次方程组课件", text(kj, R.id.kj_listView, 0, R.id.item_kjclass_list_title));
		click(kj.findViewById(R.id.kj_search_cancel_iv));
		waitFor(() -> rows(kj, R.id.kj_listView) == 10);

		click(kj.findViewById(R.id.shaixuan_button));
		ClassShaixuanDetailPage filter = start(ClassShaixuanDetailPage.class, shadowOf(home).getNextStartedActivity());
		((RadioButton) filter.findViewById(R.id.radioButton3_1)).performClick(); // 八年级
		((RadioButton) filter.findViewById(R.id.course_radio1_5)).performClick(); // 物理
		((RadioButton) filter.findViewById(R.id.order_radio2)).performClick(); // 最热
		click(filter.findViewById(R.id.classShaixuan_button));
		// Checked without waiting: the filter page finishes on the click itself, before the list
		// reloads.
		assertTrue(filter.isFinishing());
		waitFor(() -> rows(kj, R.id.kj_listView) == 3);
		assertEquals("欧姆定律课件", text(kj, R.id.kj_listView, 0, R.id.item_kjclass_list_title));

		Intent detail = clickRow(kj, R.id.kj_listView, 1);
		assertEquals(KjClassDetailPage.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the row's KjItem as a serializable extra under kjItems.
		assertEquals("压强与浮力课件", ((KjItem) detail.getSerializableExtra("kjItems")).kjTitle);
	}

	@Test
	public void coursewareDetailShowsItsPagesOpensOneAndCollects() throws Exception {
		ViewPager pager = classTab(TEACHER, TEACHER_PSD);
		View kj = fragment(pager, 0).getView();
		waitFor(() -> rows(kj, R.id.kj_listView) == 10);
		// Row 0 after the first load is item 112, 欧姆定律课件.
		KjClassDetailPage page = start(KjClassDetailPage.class, clickRow(kj, R.id.kj_listView, 0));
		assertEquals("欧姆定律课件", ((TextView) page.findViewById(R.id.kjclass_details_title)).getText().toString());
		ListView images = (ListView) page.findViewById(R.id.class_details_listView);
		waitFor(() -> images.getAdapter().getCount() == 2);
		// The view count stored for item 112 is read after the detail page loads.
		assertEquals(54, server.find("course_wares", 112).getInt("watches"));
		// The second image row opens the image viewer with that image's URL, ending in -2.
		click(images.getAdapter().getView(1, null, images).findViewById(R.id.item_details_image));
		Intent image = shadowOf(page).getNextStartedActivity();
		assertEquals("http://www.school-server.example/uploads/kj112-2.png", image.getStringExtra("image"));
		assertNotNull(start(ImageScaleClassPage.class, image).findViewById(R.id.iv_photo));

		TextView label = (TextView) page.findViewById(R.id.kjclass_details_txcollect);
		assertEquals("收藏", label.getText().toString());
		assertEquals("1", text(kj, R.id.kj_listView, 0, R.id.item_kjclass_list_store)); // the student's
		click(page.findViewById(R.id.kjclass_details_layout));
		// The label is checked before the toast is awaited, so it changes on the click, ahead of
		// the server's answer.
		assertEquals("取消收藏", label.getText().toString());
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// User 1 is the teacher, so a course_ware record for item 112 now exists for them.
		assertNotNull(collect(1, "course_ware", 112));
		// the KJcollect broadcast reloads the list, which now counts the collection
		waitFor(() -> "2".equals(text(kj, R.id.kj_listView, 0, R.id.item_kjclass_list_store)));
		click(page.findViewById(R.id.kjclass_details_layout));
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("收藏", label.getText().toString());
		// Cancelling removes the record as well as resetting the label.
		assertNull(collect(1, "course_ware", 112));
	}

	@Test
	public void testBankFiltersByCategoryAndOrderAndItsDetailCollects() throws Exception {
		ViewPager pager = classTab(TEACHER, TEACHER_PSD);
		Activity home = (Activity) pager.getContext();
		View tk = fragment(pager, 1).getView();
		waitFor(() -> rows(tk, R.id.tk_listView) == 3);
		// Row 0 of the test bank has no score yet, so its score field shows the 暂无评分 text.
		assertEquals("暂无评分", text(tk, R.id.tk_listView, 0, R.id.item_tkclass_list_score));
		tap(listView(tk, R.id.tk_listView), 1); // the 最新资源 header opens nothing
		assertNull(shadowOf(home).getNextStartedActivity());
		pullDownShowsNoRows(tk, R.id.tk_listView);
		waitFor(() -> rows(tk, R.id.tk_listView) == 3);
		click(tk.findViewById(R.id.shaixuan_button));
		ClassTkShaixuanDetailPage filter = start(ClassTkShaixuanDetailPage.class, shadowOf(home).getNextStartedActivity());
		((RadioButton) filter.findViewById(R.id.tk_course_radio1_3)).performClick(); // 数学
		((RadioButton) filter.findViewById(R.id.order_radio3)).performClick(); // 好评
		click(filter.findViewById(R.id.tk_classShaixuan_button));
		waitFor(() -> rows(tk, R.id.tk_listView) == 2);
		assertEquals("一元一次方程单元测试", text(tk, R.id.tk_listView, 0, R.id.item_tkclass_list_title));
		// After the second filter the top row has a rating, so its rating bar is shown.
		assertEquals(View.VISIBLE, row(tk.findViewById(R.id.tk_listView), 0).findViewById(R.id.ratingBar_tk).getVisibility());
		click(tk.findViewById(R.id.shaixuan_button));
		// The filter page is reopened, so this pass sets only the category.
		filter = start(ClassTkShaixuanDetailPage.class, shadowOf(home).getNextStartedActivity());
		((RadioButton) filter.findViewById(R.id.tk_category_radio1_4)).performClick(); // 期中测试
		click(filter.findViewById(R.id.tk_classShaixuan_button));
		waitFor(() -> rows(tk, R.id.tk_listView) == 1);

		TkClassDetailPage page = start(TkClassDetailPage.class, clickRow(tk, R.id.tk_listView, 0));
		assertEquals("初一数学期中测试", ((TextView) page.findViewById(R.id.tkclass_details_title)).getText().toString());
		ListView images = (ListView) page.findViewById(R.id.tkclass_details_listView);
		waitFor(() -> images.getAdapter().getCount() == 2);
		click(page.findViewById(R.id.tkclass_details_layout));
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消收藏", ((TextView) page.findViewById(R.id.tkclass_details_txcollect)).getText().toString());
		assertNotNull(collect(1, "test_bank", 202));
		// The list reloads after collecting and shows one collection for this test.
		waitFor(() -> "1".equals(text(tk, R.id.tk_listView, 0, R.id.item_tkclass_list_store)));
	}

	@Test
	public void myCollectionsListWhatWasCollectedPageByPageAndOpenIt() throws Exception {
		ViewPager pager = classTab(STUDENT, STUDENT_PSD);
		Activity home = (Activity) pager.getContext();
		View wk = fragment(pager, 0).getView();
		waitFor(() -> rows(wk, R.id.wk_listView) == 2);
		// Collecting row 1 gives the student one micro-lecture collection, which the 微课 page lists
		// later.
		WkClassDetailPage lecture = start(WkClassDetailPage.class, clickRow(wk, R.id.wk_listView, 1));
		click(lecture.findViewById(R.id.wkclass_details_layout));
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// the session has lapsed on the server: both lists fail to load, and can be pulled again
		Map<String, JSONObject> session = lapseSessions();
		// FragmentMy's 我的收藏 row starts MyCollectPage with a plain Intent (ToolUtils.gotoIntent)
		MyCollectPage page = start(MyCollectPage.class, new Intent(home, MyCollectPage.class));
		ViewPager collect = (ViewPager) page.findViewById(R.id.collectPager);
		View kj = fragment(collect, 0).getView();
		// Both lists are awaited in Mode.BOTH, so after their failed loads each can still be
		// pulled either way.
		waitFor(() -> mode(kj, R.id.kj_collect_listView) == Mode.BOTH && fragment(collect, 1).getView() != null
				&& mode(fragment(collect, 1).getView(), R.id.tk_collect_listView) == Mode.BOTH);
		server.tokens.putAll(session);
		// With the sessions back, a pull down loads the first 10 collections, and a pull up adds
		// the last 2.
		pull(kj, R.id.kj_collect_listView, false);
		waitFor(() -> rows(kj, R.id.kj_collect_listView) == 10);
		pull(kj, R.id.kj_collect_listView, true);
		waitFor(() -> rows(kj, R.id.kj_collect_listView) == 12);
		assertEquals("一元一次方程课件", text(kj, R.id.kj_collect_listView, 11, R.id.item_kjclass_list_title));
		// With rows present, the empty view is hidden.
		assertEquals(View.GONE, kj.findViewById(R.id.kj_collect_empty).getVisibility());
		pullDownShowsNoRows(kj, R.id.kj_collect_listView);
		waitFor(() -> rows(kj, R.id.kj_collect_listView) == 10);

		((RadioButton) page.findViewById(R.id.collectRadioWk_rb)).performClick();
		waitFor(() -> fragment(collect, 2).getView() != null && rows(fragment(collect, 2).getView(), R.id.wk_collect_listView) == 1);
		View wkCollect = fragment(collect, 2).getView();
		assertEquals("王建国", text(wkCollect, R.id.wk_collect_listView, 0, R.id.item_wkclass_list_up));
		// clickRow returns the started intent, whose wkItems extra carries the collected lecture.
		WkItem item = (WkItem) clickRow(wkCollect, R.id.wk_collect_listView, 0).getSerializableExtra("wkItems");
		assertEquals("勾股定理", item.wkTitle);
		assertEquals("http://www.school-server.example/uploads/wk301.mp4", item.videoUrl);
		assertEquals(1, item.appointmentId);
		// is_collection is 1 because the student collected this lecture earlier in the test.
		assertEquals(1, item.is_collection);
	}

	/**
	 * Scans the server's collects array and returns the first record matching user, kind and item
	 * id, or null when there is none.
	 */
	private JSONObject collect(int user, String kind, int item) {
		for (JSONObject c : SchoolServer.items(server.db.optJSONArray("collects"))) {
			if (c.optInt("user_id") == user && kind.equals(c.optString("kind")) && c.optInt("item_id") == item) return c;
		}
		return null;
	}

	/** Logs in, opens the 班级 tab and returns its pager. */
	private ViewPager classTab(String mobile, String password) throws Exception {
		HomePage home = home(mobile, password);
		click(home.findViewById(R.id.layout_class));
		// The pager belongs to a fragment created after the click, so its view is awaited before
		// it is looked up.
		waitFor(() -> home.findViewById(R.id.cPager) != null);
		return (ViewPager) home.findViewById(R.id.cPager);
	}

	/** Pulls the list down: while the stand-in holds its answer, the list shows none of the rows it had. */
	private void pullDownShowsNoRows(View root, int list) throws Exception {
		ListView lv = listView(root, list);
		// Holding the server's monitor delays the answer, so the emptied list can be seen before
		// the reload refills it.
		synchronized (server) {
			pull(root, list, false);
			// A count equal to headers plus footers means no data rows are left.
			waitFor(() -> lv.getCount() == lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		}
	}

	/** Taps the list's row at position p (its headers counted) as a finger does. */
	static void tap(ListView lv, int p) {
		// Idling first lets pending layout run, so the list has children with real sizes to hit.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt indexes visible children only, so the position is shifted by the first
		// visible one; position 1 with row 0 on top is child 1.
		View v = lv.getChildAt(p - lv.getFirstVisiblePosition());
		// x is the child's horizontal centre and y its vertical centre in the list's coordinates,
		// taken from the child's top.
		float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart count as a tap, well inside the platform's long-press timeout.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A second of idling lets the tap's delayed click and anything it posts run before the
		// caller checks for a started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static Mode mode(View root, int list) {
		return ((PullToRefreshListView) root.findViewById(list)).getMode();
	}

	static Fragment fragment(ViewPager pager, int i) {
		// getView on the result is null until that page's view has been created, so tests wait on
		// it before using it.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
	}

	static ListView listView(View root, int list) {
		// The inner ListView holds the headers, footers and data rows that the counts and
		// positions refer to.
		return ((PullToRefreshListView) root.findViewById(list)).getRefreshableView();
	}

	@Test
	public void microLectureCollectionsEmptyOnARefreshThatFails() throws Exception {
		// Seeds one micro-lecture collection for user 2, the student, straight into the server so
		// the page has a row to lose.
		server.list("collects").put(new JSONObject().put("id", server.newId()).put("user_id", 2).put("kind", "micro_lecture")
				.put("item_id", 301).put("datetime", "2026-11-21 12:00:00"));
		MyCollectPage page = start(MyCollectPage.class, new Intent(home(STUDENT, STUDENT_PSD), MyCollectPage.class));
		ViewPager collect = (ViewPager) page.findViewById(R.id.collectPager);
		((RadioButton) page.findViewById(R.id.collectRadioWk_rb)).performClick();
		waitFor(() -> fragment(collect, 2).getView() != null && rows(fragment(collect, 2).getView(), R.id.wk_collect_listView) == 1);
		View wk = fragment(collect, 2).getView();
		// With no tokens left, the refresh is refused.
		server.tokens.clear(); // the session has ended, so the refresh fails
		pull(wk, R.id.wk_collect_listView, false);
		waitFor(() -> page.getString(R.string.server_fail_txt).equals(ShadowToast.getTextOfLatestToast()));
		ListView lv = listView(wk, R.id.wk_collect_listView);
		assertEquals(lv.getHeaderViewsCount() + lv.getFooterViewsCount(), lv.getCount()); // no row left for a lecture it no longer has
	}

}
