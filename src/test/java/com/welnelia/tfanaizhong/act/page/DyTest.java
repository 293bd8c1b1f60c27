/*
 * Drives the 德育 screens under Robolectric as a logged-in teacher: DyPage with its discipline and
 * hygiene tabs, the add page for each kind of check, and the older DisciplinePage and HygienePage
 * lists. Each test works real views (date dialog, class picker, person picker, photo), then checks
 * both what the lists and detail pages show and what landed in the server's discipline_checks and
 * health_checks lists. Paging is tested by copying a stored record ten times, so one day holds
 * eleven records: a refresh shows ten, and a pull-up adds the eleventh. Pages a screen starts are
 * launched by hand from the intent it asked for, and results are handed back with receiveResult.
 */
package com.welnelia.tfanaizhong.act.page;

import static com.welnelia.tfanaizhong.act.page.VacateTest.list;
import static com.welnelia.tfanaizhong.act.page.VacateTest.photo;
import static com.welnelia.tfanaizhong.act.page.VacateTest.pickPerson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnelia.tfanaizhong.AppTest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.bean.ListItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Discipline and hygiene checks: DyPage's two lists, recording a check, and the older list pages. */
public class DyTest extends AppTest {

	/** Logs in as the teacher and opens the 德育 tile of the school tab. */
	private DyPage dy() throws Exception {
		return open(home(TEACHER, TEACHER_PSD), R.id.homeItemDy_layout, DyPage.class);
	}

	private static View tab(DyPage page, int tab) {
		// Looks up the fragment that dyPager holds at this tab position and returns its root view;
		// the view is read afresh on each call.
		return page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.dyPager + ":" + tab).getView();
	}

	private static String title(Activity page) {
		// The nav view at index 2 holds the page title, e.g. 纪律详情 on a discipline detail page.
		return ((TextView) nav(page, 2)).getText().toString();
	}

	/** Picks a day in the CustomDateDialog that the date button opens. */
	private static void pickDay(View button, int year, int month, int day) {
		// The newest dialog is taken to be the one this click opened, so no other dialog may open
		// between the click and the lookup.
		click(button);
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, month, day);
		// The month is zero-based as in DatePicker.updateDate, so month 8 is the ninth month;
		// confirming with ok makes the page load that day's checks.
		click(d.findViewById(R.id.ok));
	}

	/** Picks a class in the ClassPage that the class row opens, and hands its result back. */
	private void pickClass(Activity add, int group, int child) throws Exception {
		// Under Robolectric the class row's startActivity only records an intent, so ClassPage is
		// built here from that intent.
		click(add.findViewById(R.id.class_rl));
		Intent asked = shadowOf(add).getNextStartedActivity();
		ClassPage classes = start(ClassPage.class, asked);
		ExpandableListView list = (ExpandableListView) classes.findViewById(R.id.explistview);
		// Clicks are held back until the class list has an adapter, that is, until the classes
		// have loaded.
		waitFor(() -> list.getExpandableListAdapter() != null);
		// With every group collapsed, a group's flat position equals its index, so this click
		// expands that group.
		list.performItemClick(null, group, 0);
		waitFor(() -> list.isGroupExpanded(group));
		// An expanded group's children follow it in the flat list, so child c of group g sits at g
		// + 1 + c; pickClass(add, 1, 0) expands position 1 and clicks position 2, which the
		// hygiene test reads back as 初二(1)班.
		list.performItemClick(null, group + 1 + child, 0);
		assertTrue(classes.isFinishing());
		// Robolectric does not pass a finished activity's result to its caller, so ClassPage's
		// result code and intent are delivered to the add page by hand.
		shadowOf(add).receiveResult(asked, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
	}

	@Test
	public void checksOfAnotherDayOpenTheirDetailsWithPictures() throws Exception {
		DyPage page = dy();
		ListView discipline = list(page, R.id.dyPager, 0);
		// Picking the day sets the weekday label at once and reloads the discipline list for that
		// day.
		pickDay(tab(page, 0).findViewById(R.id.dyImage_iv), 2024, 8, 2);
		assertEquals("星期一", ((TextView) tab(page, 0).findViewById(R.id.dyWeek_tv)).getText().toString());
		waitFor(() -> rows(discipline) == 1);
		assertEquals("初一(1)班", text(discipline, 0, R.id.dyClass_tv));
		// A refresh yields 0 from shownWhilePulled, and the wait after it holds until the day's
		// single row is back.
		assertEquals(0, shownWhilePulled(tab(page, 0).findViewById(R.id.listView), R.id.dyClass_tv));
		waitFor(() -> rows(discipline) == 1);
		clickRow(discipline, 0);
		// The row click only records an intent; the detail page is started from it here.
		DyItemsDetailsPage details = start(DyItemsDetailsPage.class, shadowOf(page).getNextStartedActivity());
		assertEquals("纪律详情", title(details));
		assertEquals("课堂", text(details, R.id.dyCheckDetails_tv));
		assertEquals("王建国", text(details, R.id.dyChargePersonDetails_tv));
		assertEquals("早读纪律良好", text(details, R.id.dyDescribeDetails_tv));
		assertEquals(1, ((ViewGroup) details.findViewById(R.id.imgeLine_tv)).getChildCount());
		// The second radio button switches the pager to the hygiene tab, and its list is looked up
		// only after the switch.
		page.findViewById(R.id.dyRadio2_rb).performClick();
		ListView hygiene = list(page, R.id.dyPager, 1);
		pickDay(tab(page, 1).findViewById(R.id.dyImage_iv), 2024, 8, 2);
		waitFor(() -> rows(hygiene) == 1);
		clickRow(hygiene, 0);
		DyItemsDetailsPage health = start(DyItemsDetailsPage.class, shadowOf(page).getNextStartedActivity());
		assertEquals("卫生详情", title(health));
		assertEquals("教室", text(health, R.id.dyCheckDetails_tv));
		assertEquals(1, ((ViewGroup) health.findViewById(R.id.imgeLine_tv)).getChildCount());
		// a pull-up adds the next page below where the reader is
		JSONObject seed = server.list("health_checks").getJSONObject(0);
		// new JSONObject(seed.toString()) parses a separate copy, so setting ids 90 to 99 leaves
		// the seed untouched; with the seed the day now holds eleven checks.
		for (int i = 0; i < 10; i++) server.list("health_checks").put(new JSONObject(seed.toString()).put("id", 90 + i));
		// A pull from the start reloads the first page, ten of the eleven.
		pull(tab(page, 1).findViewById(R.id.listView), false);
		waitFor(() -> rows(hygiene) == 10);
		hygiene.setSelection(5);
		// With row 5 selected, a pull from the end appends the eleventh row.
		pull(tab(page, 1).findViewById(R.id.listView), true);
		waitFor(() -> rows(hygiene) == 11);
		// Idling the main looper runs the pending layout, so the first visible position reflects
		// the list after the append.
		shadowOf(Looper.getMainLooper()).idle();
		// Position 5 still first on screen shows the appended page did not move the list back to
		// the top.
		assertEquals(5, hygiene.getFirstVisiblePosition());
	}

	@Test
	public void teacherFillsAHygieneCheckOfACustomCategory() throws Exception {
		DyPage page = dy();
		// Hygiene must be the active tab for the add button at nav index 1 to open HygieneAddPage
		// rather than DisciplineAddPage.
		page.findViewById(R.id.dyRadio2_rb).performClick();
		click(nav(page, 1));
		HygieneAddPage add = start(HygieneAddPage.class, shadowOf(page).getNextStartedActivity());
		GridView grid = (GridView) add.findViewById(R.id.gridview);
		// Grid item 2 opens a dialog asking for a category name instead of simply toggling a
		// category.
		grid.performItemClick(null, 2, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.info_et)).setText("走廊");
		click(d.findViewById(R.id.ok_tv));
		// The typed name replaces item 2's name and the item is marked checked.
		ListItem custom = (ListItem) grid.getAdapter().getItem(2);
		assertEquals("走廊", custom.name);
		assertTrue(custom.isCheck);
		((EditText) add.findViewById(R.id.info_et)).setText("走廊有积水");
		click(add.findViewById(R.id.ok_btn));
		// Submitting without a class is refused with this toast, before anything is stored.
		assertEquals("抱歉，请选择年纪班级", ShadowToast.getTextOfLatestToast());
		pickClass(add, 1, 0);
		assertEquals("初二(1)班", text(add, R.id.class_tv));
		pickPerson(add, R.id.lead_rl, 0);
		assertEquals("王建国", text(add, R.id.lead_tv));
		photo(add, R.id.imageAdd_Btn);
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.imageList_line)).getChildCount());
		click(add.findViewById(R.id.ok_btn));
		ListView hygiene = list(page, R.id.dyPager, 1);
		// Both are waited on together: the add page closes after the save, and DyPage's hygiene
		// list then shows the new check.
		waitFor(() -> add.isFinishing() && rows(hygiene) == 1);
		assertEquals("初二(1)班", text(hygiene, 0, R.id.dyClass_tv));
		// Index 1 is the new check, stored after the one seeded at index 0.
		JSONObject check = server.list("health_checks").getJSONObject(1);
		assertEquals("走廊", check.getString("check_type_name"));
		assertEquals("走廊有积水", check.getString("description"));
		assertEquals(1, check.getJSONArray("attachs").length());
	}

	@Test
	public void teacherRecordsADisciplineCheckAndTheListShowsItWithItsPicture() throws Exception {
		DyPage page = dy();
		click(nav(page, 1));
		// With the discipline tab active, the add button opens DisciplineAddPage.
		DisciplineAddPage add = start(DisciplineAddPage.class, shadowOf(page).getNextStartedActivity());
		((GridView) add.findViewById(R.id.gridview)).performItemClick(null, 1, 0);
		((EditText) add.findViewById(R.id.info_et)).setText("课间走廊安静有序");
		// Group 0, child 1: flat positions 0 and then 2, the second class of group 0, shown below
		// as 初一(2)班.
		pickClass(add, 0, 1);
		pickPerson(add, R.id.lead_rl, 0);
		photo(add, R.id.imageAdd_Btn);
		click(add.findViewById(R.id.ok_btn));
		ListView discipline = list(page, R.id.dyPager, 0);
		waitFor(() -> add.isFinishing() && rows(discipline) == 1);
		assertEquals("初一(2)班", text(discipline, 0, R.id.dyClass_tv));
		// Two discipline checks were stored before, so the new one sits at index 2.
		JSONObject check = server.list("discipline_checks").getJSONObject(2);
		// Grid item 1 is sent as the category 课间.
		assertEquals("课间", check.getString("check_type_name"));
		assertEquals(1, check.getInt("duty_id"));
		clickRow(discipline, 0);
		DyItemsDetailsPage details = start(DyItemsDetailsPage.class, shadowOf(page).getNextStartedActivity());
		assertEquals("课间", text(details, R.id.dyCheckDetails_tv));
		assertEquals("王建国", text(details, R.id.dyChargePersonDetails_tv));
		assertEquals(1, ((ViewGroup) details.findViewById(R.id.imgeLine_tv)).getChildCount());
	}

	@Test
	public void olderDisciplineListReloadsAfterARecordAndOpensItsDetails() throws Exception {
		login(TEACHER, TEACHER_PSD);
		Map<String, JSONObject> session = lapseSessions(); // the session has lapsed on the server: the first load fails, and the list can be pulled
		DisciplinePage page = start(DisciplinePage.class, new Intent(RuntimeEnvironment.getApplication(), DisciplinePage.class));
		ListView rows = ((PullToRefreshListView) page.findViewById(R.id.listView)).getRefreshableView();
		// After the failed first load the list offers only a pull from the start.
		waitFor(() -> ((PullToRefreshListView) page.findViewById(R.id.listView)).getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		// Putting the saved sessions back lets later requests succeed.
		server.tokens.putAll(session);
		click(nav(page, 1));
		// This intent is kept because the add page's result is later delivered against it.
		Intent asked = shadowOf(page).getNextStartedActivity();
		DisciplineAddPage add = start(DisciplineAddPage.class, asked);
		((EditText) add.findViewById(R.id.info_et)).setText("自习课安静");
		pickClass(add, 0, 0);
		pickPerson(add, R.id.lead_rl, 0);
		click(add.findViewById(R.id.ok_btn));
		waitFor(() -> add.isFinishing());
		// The result is handed back by hand, and the list is then expected to reload to the one
		// new row.
		shadowOf(page).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor(() -> rows(rows) == 1);
		assertEquals("初一(1)班", text(rows, 0, R.id.disciplineName_tv));
		clickRow(rows, 0);
		DisciplineDetailsPage details = start(DisciplineDetailsPage.class, shadowOf(page).getNextStartedActivity());
		assertEquals("课堂", text(details, R.id.disciplineType_tv));
		assertEquals("反馈人：王建国", text(details, R.id.disciplineTeacher_tv));
		assertEquals("自习课安静", text(details, R.id.disciplineInfo_tv));
		// another day picked after paging on starts again from its first page
		JSONObject mine = server.list("discipline_checks").getJSONObject(2);
		for (int i = 0; i < 10; i++) server.list("discipline_checks").put(new JSONObject(mine.toString()).put("id", 90 + i));
		assertEquals(0, shownWhilePulled(page.findViewById(R.id.listView), R.id.disciplineName_tv));
		// The refresh brings back the first ten.
		waitFor(() -> rows(rows) == 10);
		pull(page.findViewById(R.id.listView), true);
		// The pull-up appends the eleventh.
		waitFor(() -> rows(rows) == 11);
		// Picking another day after two pages has to restart from that day's first page, which the
		// first row then shows.
		pickDay(page.findViewById(R.id.disciplineImage_iv), 2024, 8, 2);
		waitFor(() -> "初一(1)班".equals(text(rows, 0, R.id.disciplineName_tv)));
	}

	@Test
	public void olderHygieneListShowsAnotherDayAndOpensItsDetails() throws Exception {
		login(TEACHER, TEACHER_PSD);
		HygienePage page = start(HygienePage.class, new Intent(RuntimeEnvironment.getApplication(), HygienePage.class));
		ListView rows = ((PullToRefreshListView) page.findViewById(R.id.listView)).getRefreshableView();
		// On this page the date button is hygieneTime_iv, and the weekday label follows the picked
		// day.
		pickDay(page.findViewById(R.id.hygieneTime_iv), 2024, 8, 2);
		assertEquals("星期一", text(page, R.id.hygieneWeek_tv));
		waitFor(() -> rows(rows) == 1);
		assertEquals("初一(2)班", text(rows, 0, R.id.disciplineName_tv));
		clickRow(rows, 0);
		HygieneDetailsPage details = start(HygieneDetailsPage.class, shadowOf(page).getNextStartedActivity());
		assertEquals("教室", text(details, R.id.hygieneType_tv));
		assertEquals("负责人：王建国", text(details, R.id.hygieneTeacher_tv));
		assertEquals(1, ((ViewGroup) details.findViewById(R.id.imgeList_line)).getChildCount());
		// a full first page of more offers the next
		JSONObject seed = server.list("health_checks").getJSONObject(0);
		// With the ten copies the day holds eleven hygiene checks.
		for (int i = 0; i < 10; i++) server.list("health_checks").put(new JSONObject(seed.toString()).put("id", 90 + i));
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.listView);
		assertEquals(0, shownWhilePulled(list, R.id.disciplineName_tv));
		waitFor(() -> rows(rows) == 10);
		// A full page of ten leaves BOTH modes, so more can be pulled.
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		pull(list, true);
		waitFor(() -> rows(rows) == 11);
		// The second page held one row, fewer than ten, so only a pull from the start remains.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
	}

	@Test
	public void leadPickerTappedBeforeItsListLoadedListsEachTeacherOnce() throws Exception {
		DyPage page = dy();
		page.findViewById(R.id.dyRadio2_rb).performClick();
		click(nav(page, 1));
		synchronized (server) { // the stand-in answers both fetches of the list once the picker is open
			// Holding the server's monitor while tapping the lead row lets the picker open before
			// either load of the teacher list is answered.
			click(start(HygieneAddPage.class, shadowOf(page).getNextStartedActivity()).findViewById(R.id.lead_rl));
		}
		// VacateTest.people() is the person picker's list; any row there means the answers have
		// arrived.
		waitFor(() -> VacateTest.people().getAdapter().getCount() > 0);
		settle();
		// Two loads of the same teacher list must still show that teacher once.
		assertEquals(1, VacateTest.people().getAdapter().getCount());
	}
}
