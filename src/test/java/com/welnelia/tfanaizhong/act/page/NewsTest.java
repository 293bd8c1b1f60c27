/*
 * Drives the school news pages through their UI against the test server that the base classes
 * keep. The list loads ten rows, and a pull from the end appends the next page. A row opens the
 * details page. The add page posts a titled story with a photo, and the list then shows that story
 * on top. Each check waits on the list's row count because loads finish off the main thread.
 */
package com.welnelia.tfanaizhong.act.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welnelia.tfanaizhong.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** School news: the list a page at a time and its details; a teacher publishes news with a photo. */
public class NewsTest extends SchoolAreaTest {

	@Test
	public void newsListPagesUpAndRowOpensDetails() throws Exception {
		HomePage home = home(TEACHER, TEACHER_PSD);
		Map<String, JSONObject> session = lapseSessions(); // the session has lapsed on the server: the first load fails, and the list can be pulled
		SchoolNewsPage page = open(home, R.id.homeItemXxdt_layout, SchoolNewsPage.class);
		View list = page.findViewById(R.id.listView);
		// The mode turning to PULL_FROM_START tells that the failed first load has finished. Only
		// then are the tokens put back, so the pull that follows is the load that succeeds.
		waitFor(() -> ((PullToRefreshBase<?>) list).getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		server.tokens.putAll(session);
		pull(list, false);
		waitFor(() -> rows(list) == 10);
		assertEquals("清明节放假通知", text(row(list, 0), R.id.newsTitle_tv));
		assertEquals("2025-03-12", text(row(list, 0), R.id.newsDate_tv));
		// Pulling from the end appends the second page: ten rows plus two gives twelve, so row 11
		// is the last item. After this short page the wrapper is expected to allow only pull-down.
		pull(list, true);
		waitFor(() -> rows(list) == 12);
		assertEquals("春季运动会开幕", text(row(list, 11), R.id.newsTitle_tv));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((PullToRefreshBase<?>) list).getMode());
		assertEquals(0, shownWhilePulled(list, R.id.newsTitle_tv));
		waitFor(() -> rows(list) == 10);
		clickRow(list, 1);
		SchoolNewsDetailsPage details = started(page, SchoolNewsDetailsPage.class);
		assertEquals("校车路线变更", ((TextView) details.findViewById(R.id.newsTitle_tv)).getText().toString());
		assertEquals("校车路线变更：详情请见学校公告栏。", ((TextView) details.findViewById(R.id.newsInfo_tv)).getText().toString());
	}

	@Test
	public void teacherPublishesNewsWithPhotoAndListShowsItFirst() throws Exception {
		SchoolNewsPage page = tile(R.id.homeItemXxdt_layout, SchoolNewsPage.class);
		View list = page.findViewById(R.id.listView);
		waitFor(() -> rows(list) == 10);
		// The second navigation button starts the add page.
		click(nav(page, 1));
		SchoolNewsAddPage add = started(page, SchoolNewsAddPage.class);
		// With every field empty, the OK button only shows a toast asking for the title, and the
		// page stays open.
		click(add.findViewById(R.id.ok_btn));
		assertEquals("抱歉，请填写标题", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.title_et)).setText("篮球赛获奖");
		((EditText) add.findViewById(R.id.info_et)).setText("我校篮球队获得市赛冠军。");
		addPhoto(add);
		assertEquals(1, ((LinearLayout) add.findViewById(R.id.imageList_line)).getChildCount());
		click(add.findViewById(R.id.ok_btn));
		waitFor(() -> add.isFinishing());
		// Index 12 is the thirteenth stored event, so the new event comes after the twelve already
		// held. Its attachment URL lies under /uploads/, which shows the photo was sent with it.
		JSONObject saved = server.list("events").getJSONObject(12);
		assertEquals("我校篮球队获得市赛冠军。", saved.getString("content"));
		assertTrue(saved.getJSONArray("event_attachs").getJSONObject(0).getJSONObject("attach").getString("url").startsWith("/uploads/"));
		// The list is read again as its first page of ten, with the new story on top and its image
		// view shown.
		waitFor(() -> rows(list) == 10 && "篮球赛获奖".equals(text(row(list, 0), R.id.newsTitle_tv)));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.newsImage_iv).getVisibility());
		assertFalse(page.isFinishing());
	}
}
