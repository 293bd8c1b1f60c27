/*
 * Exercises the credit shop under Robolectric against the test server. It covers the shop tab's
 * four category grids, a product's details and the exchange through a confirm dialog, refusal for
 * too few credits, and the my-credits page with its exchange and lottery records. From there it
 * follows the activities and their win, lose and full outcomes, and BeanMallPage's own four tabs.
 * shopTab fills the shared fields home and shop that myCredits and details read, so every test
 * calls it first. Outcomes shown in custom toasts are read through shownMessage.
 */
package com.welnelia.tfanaizhong.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelia.tfanaizhong.AppTest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.AccountAboutAddress;
import com.welnelia.tfanaizhong.act.page.ActivityDetailsPage;
import com.welnelia.tfanaizhong.act.page.AllActivityPage;
import com.welnelia.tfanaizhong.act.page.BeanDetailsPage;
import com.welnelia.tfanaizhong.act.page.BeanMallPage;
import com.welnelia.tfanaizhong.act.page.HomePage;
import com.welnelia.tfanaizhong.act.page.Lottery_draw_fail_page;
import com.welnelia.tfanaizhong.act.page.Lottery_draw_succeed_page;
import com.welnelia.tfanaizhong.act.page.MyBeanPage;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The credit shop: its tab and categories, exchanging, my credits and from there the activities' lottery and the older shop page. */
public class ShopTest extends AppTest {
	/**
	 * Both fields are null until shopTab runs and are set again by each test.
	 */
	private HomePage home;
	private FragmentBean shop;

	/** Logs in and opens the 积分 tab. */
	private void shopTab(String mobile, String password) throws Exception {
		home = home(mobile, password);
		click(home.findViewById(R.id.layout_bean));
		// Fragment transactions commit asynchronously, so the looper is idled before the shop
		// fragment is looked up in frame_content.
		shadowOf(Looper.getMainLooper()).idle();
		shop = (FragmentBean) home.getSupportFragmentManager().findFragmentById(R.id.frame_content);
	}

	/** Opens 我的积分 from the shop tab's nav bar. */
	private MyBeanPage myCredits() {
		// The nav bar's child at index 1 opens MyBeanPage.
		click(((NavigationBarView) shop.getView().findViewById(R.id.navBarView)).getChildAt(1));
		return started(home, MyBeanPage.class);
	}

	/** The grid of a tab once it shows that many products. */
	private AdapterView<?> grid(Fragment tab, int count) throws Exception {
		// The grid's products come from the server, so the wait covers both the tab's view
		// existing and the adapter reaching the expected count.
		waitFor(() -> tab.getView() != null && ((AdapterView<?>) tab.getView().findViewById(R.id.bean_gv)).getAdapter().getCount() == count);
		return (AdapterView<?>) tab.getView().findViewById(R.id.bean_gv);
	}

	/** Opens a product of the 全部 tab. */
	private BeanDetailsPage details(int position) throws Exception {
		AdapterView<?> all = grid(shop.allFragment, 5);
		// performItemClick needs a row view, so one is built from the adapter at that position;
		// the position is passed as the id too.
		all.performItemClick(all.getAdapter().getView(position, null, all), position, position);
		BeanDetailsPage page = started(home, BeanDetailsPage.class);
		// A non-empty title shows the product's details have loaded.
		waitFor(() -> text(page.getWindow().getDecorView(), R.id.title_details).length() > 0);
		return page;
	}

	private static void exchange(BeanDetailsPage page) {
		click(page.findViewById(R.id.applyfor_submit));
		// Submitting first opens a confirm dialog; only its positive button sends the exchange,
		// and the idle runs the work it queued.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest toast that shows custom_show_page_dialog, or "". */
	private static String shownMessage() {
		Toast t = ShadowToast.getLatestToast();
		View v = t == null ? null : t.getView();
		// Gives "" when there is no toast, no custom view or no textView1 in it, so waitFor can
		// compare strings before any toast appears without a null check.
		return v == null || v.findViewById(R.id.textView1) == null ? "" : text(v, R.id.textView1);
	}

	@Test
	public void shopTabShowsAllProductsAndEachCategory() throws Exception {
		shopTab(STUDENT, STUDENT_PSD);
		AdapterView<?> all = grid(shop.allFragment, 5);
		View first = all.getAdapter().getView(0, null, all);
		assertEquals("蓝牙耳机", text(first, R.id.item_bean_tv));
		// The first product in 全部 costs 200 credits, has a market price of ¥99.0 and 5 left.
		assertEquals("200", text(first, R.id.item_bean_count));
		assertEquals("¥99.0", text(first, R.id.item_price_tv));
		assertEquals("5", text(first, R.id.item_surplus_tv));
		ViewPager pager = (ViewPager) shop.getView().findViewById(R.id.beanmall_pager);
		// Radio buttons are numbered from 1 and pages from 0, so beanRadio3 selects page 2.
		shop.getView().findViewById(R.id.beanRadio3_rb).performClick();
		assertEquals(2, pager.getCurrentItem());
		AdapterView<?> sports = grid(shop.wentFragment, 2);
		assertEquals("篮球", text(sports.getAdapter().getView(1, null, sports), R.id.item_bean_tv));
		pager.setCurrentItem(3);
		// The link also runs the other way: moving the pager to page 3 checks beanRadio4.
		assertTrue(((android.widget.RadioButton) shop.getView().findViewById(R.id.beanRadio4_rb)).isChecked());
		AdapterView<?> books = grid(shop.tusFragment, 1);
		assertEquals("少年科学合订本", text(books.getAdapter().getView(0, null, books), R.id.item_bean_tv));
		assertEquals(2, grid(shop.dianzFragment, 2).getAdapter().getCount());
		// Item 0 of the sports grid is product 43, passed to BeanDetailsPage in the "bean" extra.
		sports.performItemClick(null, 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(BeanDetailsPage.class.getName(), next.getComponent().getClassName());
		assertEquals(43, ((com.welnelia.tfanaizhong.bean.BeanItem) next.getSerializableExtra("bean")).id);
	}

	@Test
	public void exchangeAsksForAnAddressFirstThenPaysWithCredits() throws Exception {
		shopTab(TEACHER, TEACHER_PSD);
		BeanDetailsPage page = details(0);
		View screen = page.getWindow().getDecorView();
		assertEquals("蓝牙耳机", text(screen, R.id.title_details));
		assertEquals("200", text(screen, R.id.zdcount_details));
		assertEquals("市场价: ¥99.0", text(screen, R.id.marketprice_details));
		assertEquals("兑换数量 5", text(screen, R.id.dhcount_details));
		assertEquals("https://www.school-app.example/mobile/shop/products/41",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		// With no saved address, the first exchange opens AccountAboutAddress instead of creating
		// an order.
		exchange(page);
		Intent addresses = shadowOf(page).getNextStartedActivity();
		assertEquals(AccountAboutAddress.class.getName(), addresses.getComponent().getClassName());
		AccountAboutAddress list = start(AccountAboutAddress.class, addresses);
		// Opening the address list stores userAddress in preferences; the test waits for that
		// before exchanging again.
		waitFor(() -> !"".equals(SharePreferencesUtils.getData(list, "userAddress", "")));
		// No order exists yet, so the address detour created nothing on the server.
		assertEquals(0, server.list("orders").length());
		exchange(page);
		waitFor(() -> "兑换成功".equals(shownMessage()));
		// The teacher's balance drops from 500 to 300 for the 200-credit product, and its stock
		// drops from 5 to 4.
		assertEquals(300, server.user(1).getInt("credit"));
		assertEquals(4, server.find("products", 41).getInt("storage"));
		assertEquals("paid", server.list("orders").getJSONObject(0).getString("status"));
		// The order's receiver takes the address saved by the address page.
		assertEquals("广东省深圳市南山区科技园路1号", server.list("orders").getJSONObject(0).getJSONObject("receiver").getString("address"));
		MyBeanPage mine = myCredits();
		waitFor(() -> "300".equals(text(mine.getWindow().getDecorView(), R.id.bean_credit)));
		ListView records = (ListView) mine.findViewById(R.id.listView);
		// Records read newest first: the earlier exchange plus this one make 2, and this one is
		// row 0.
		waitFor(() -> records.getAdapter().getCount() == 2);
		assertEquals("兑换 蓝牙耳机", text(records.getAdapter().getView(0, null, records), R.id.recordName_tv));
	}

	@Test
	public void tooFewCreditsAreRefusedWithTheServersMessage() throws Exception {
		shopTab(TEACHER, TEACHER_PSD);
		// Saving the address, name and phone first skips the address detour, so the exchange goes
		// straight to the server.
		SharePreferencesUtils.saveData(home, "userAddress", "广东省深圳市南山区科技园路1号");
		SharePreferencesUtils.saveData(home, "userName", "王建国");
		SharePreferencesUtils.saveData(home, "userPhone", TEACHER);
		// Product 44 (grid position 3) needs 600 credits against the teacher's 500.
		BeanDetailsPage page = details(3);
		exchange(page);
		waitFor(() -> "积分不足，兑换需要600积分".equals(shownMessage()));
		// Balance and stock are unchanged, but an order is still stored with status unpaid.
		assertEquals(500, server.user(1).getInt("credit"));
		assertEquals(3, server.find("products", 44).getInt("storage"));
		assertEquals("unpaid", server.list("orders").getJSONObject(0).getString("status"));
	}

	@Test
	public void myCreditsShowTheBalanceAndBothKindsOfRecords() throws Exception {
		shopTab(TEACHER, TEACHER_PSD);
		MyBeanPage mine = myCredits();
		ListView records = (ListView) mine.findViewById(R.id.listView);
		waitFor(() -> "500".equals(text(mine.getWindow().getDecorView(), R.id.bean_credit)) && records.getAdapter().getCount() == 1);
		View row = records.getAdapter().getView(0, null, records);
		assertEquals("兑换 少年科学合订本", text(row, R.id.recordName_tv));
		// The info line joins the record name with the credit change, here -80.
		assertEquals("兑换 少年科学合订本 -80", text(row, R.id.recordInfo_tv));
		assertEquals("2026-03-02 09:30:00", text(row, R.id.recordTime_tv));
		// The second radio button switches the same ListView to the lottery records, and the count
		// is read at once without a wait.
		mine.findViewById(R.id.mybeanRadio2_rb).performClick();
		assertEquals(1, records.getAdapter().getCount());
		assertEquals("参与抽奖 读书月抽奖", text(records.getAdapter().getView(0, null, records), R.id.recordName_tv));
	}

	@Test
	public void activityFromMyCreditsWinsThenLosesThenIsFullAndShowsInTheLotteryRecords() throws Exception {
		shopTab(TEACHER, TEACHER_PSD);
		MyBeanPage mine = myCredits();
		click(mine.findViewById(R.id.luck_layout));
		AllActivityPage list = started(mine, AllActivityPage.class);
		assertEquals("全部活动", ((TextView) nav(list, 2)).getText().toString());
		ListView activities = (ListView) list.findViewById(R.id.allactivity_listView);
		waitFor(() -> rows(activities) == 1);
		assertEquals("校运会幸运抽奖", text(activities, 0, R.id.activity_title));
		// The activity costs 10 credits per draw and has no participants yet.
		assertEquals("10", text(activities, 0, R.id.activity_bean_count));
		assertEquals("0人参加", text(activities, 0, R.id.activity_bean_num));
		clickRow(activities, 0);
		ActivityDetailsPage page = started(list, ActivityDetailsPage.class);
		View screen = page.getWindow().getDecorView();
		waitFor(() -> "校运会幸运抽奖".equals(text(screen, R.id.activity_details)));
		assertEquals("10", text(screen, R.id.activity_zdcount_details));
		assertEquals("活动时间: 2026-01-01 08:00:00~2099-12-31 18:00:00", text(screen, R.id.activity_details_time));
		assertEquals("参与人数: 0", text(screen, R.id.cynum_details));
		assertEquals(2, ((ViewPager) page.findViewById(R.id.pager_banner)).getAdapter().getCount());
		Class<?>[] results = {Lottery_draw_succeed_page.class, Lottery_draw_fail_page.class};
		// The first draw must open the win page and the second the lose page; each result page
		// shows the participant count in its own text view.
		for (Class<?> result : results) {
			click(page.findViewById(R.id.activity_details_lottery_draw_linearlayout));
			waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
			Intent next = shadowOf(page).getNextStartedActivity();
			assertEquals(result.getName(), next.getComponent().getClassName());
			Activity shown = start(result.asSubclass(Activity.class), next);
			assertEquals("参与人数: 0", text(shown.getWindow().getDecorView(),
					result == Lottery_draw_succeed_page.class ? R.id.lucky_draw_succeed_num : R.id.lucky_draw_fail_num));
		}
		// A third draw is refused with the "full" toast and starts no page.
		click(page.findViewById(R.id.activity_details_lottery_draw_linearlayout));
		waitFor(() -> "参与人数已满".equals(shownMessage()));
		MyBeanPage again = myCredits();
		ListView records = (ListView) again.findViewById(R.id.listView);
		// 500 − 2 × 10 = 480: both draws are charged and the refused one is not, while the
		// exchange records still number 1.
		waitFor(() -> "480".equals(text(again, R.id.bean_credit)) && records.getAdapter().getCount() == 1);
		again.findViewById(R.id.mybeanRadio2_rb).performClick();
		assertEquals(3, records.getAdapter().getCount());
		// Lottery records, newest first: the losing draw at row 0, the winning draw at row 1, and
		// the earlier record at row 2.
		assertEquals("参与抽奖 校运会幸运抽奖（中奖）", text(records.getAdapter().getView(1, null, records), R.id.recordName_tv));
	}

	@Test
	public void olderShopPageFromMyCreditsShowsTheSameFourTabs() throws Exception {
		shopTab(STUDENT, STUDENT_PSD);
		MyBeanPage mine = myCredits();
		click(mine.findViewById(R.id.shopping_layout));
		BeanMallPage page = started(mine, BeanMallPage.class);
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
		// which lets the test reach a tab's fragment without a field.
		String tag = "android:switcher:" + R.id.beanmall_pager + ":";
		grid(page.getSupportFragmentManager().findFragmentByTag(tag + 0), 5);
		page.findViewById(R.id.beanRadio4_rb).performClick();
		// As in the shop tab, beanRadio4 selects page 3, the books tab with one product.
		assertEquals(3, ((ViewPager) page.findViewById(R.id.beanmall_pager)).getCurrentItem());
		AdapterView<?> books = grid(page.getSupportFragmentManager().findFragmentByTag(tag + 3), 1);
		assertEquals("少年科学合订本", text(books.getAdapter().getView(0, null, books), R.id.item_bean_tv));
	}
}
