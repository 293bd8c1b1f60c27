/*
 * Checks the course table, the attendance pages and the grade pages against the SchoolServer's
 * seeded data. Several tests lapse the session first so the initial load fails. They then restore
 * the tokens and pull down, proving that a failed list can still be refreshed. The table's dates
 * are computed from today, while the attendance and grade data carry fixed dates from the server's
 * store.
 */
package com.welnelia.tfanaizhong.act.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnelia.tfanaizhong.AppTest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.welnelia.tfanaizhong.view.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;

/** Course table, attendance (teacher and student) and a student's grades. */
public class CourseTest extends AppTest {

	@Test
	public void courseTableShowsThisWeeksDatesAndOneRowPerPeriod() throws Exception {
		CourseTablePage page = open(home(STUDENT, STUDENT_PSD), R.id.homeItemKcb_layout, CourseTablePage.class);
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.course_listView);
		waitFor(() -> rows(list) == 2);
		LocalDate today = LocalDate.now();
		// On weekdays the table shows the current week from Monday; on Saturday or Sunday (value 6
		// or 7) it shows next week. For example, Sunday the 10th gives Monday the 11th, and
		// Wednesday the 13th also gives Monday the 11th.
		LocalDate monday = today.getDayOfWeek().getValue() >= 6 ? today.with(TemporalAdjusters.next(DayOfWeek.MONDAY))
				: today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		int[] days = {R.id.dayOne, R.id.dayTwo, R.id.dayThree, R.id.dayFour, R.id.dayFive};
		for (int i = 0; i < 5; i++) {
			// Each day header shows only the day of the month.
			assertEquals(String.valueOf(monday.plusDays(i).getDayOfMonth()), ((TextView) page.findViewById(days[i])).getText().toString());
		}
		// The month label uses today's month, even when the week shown starts in the next month.
		assertEquals(today.getMonthValue() + "月", ((TextView) page.findViewById(R.id.course_month)).getText().toString());
		assertEquals("1", text(list, 0, R.id.course_number));
		assertEquals("语文", text(list, 0, R.id.courseNameOne));
		assertEquals("王建国", text(list, 0, R.id.teacherNameOne));
		assertEquals("英语", text(list, 0, R.id.courseNameThree));
		assertEquals("2", text(list, 1, R.id.course_number));
		// An empty slot reads as an empty string.
		assertEquals("", text(list, 1, R.id.courseNameThree));
		assertEquals("体育", text(list, 1, R.id.courseNameFour));
	}

	@Test
	public void teacherPicksAGradeItsClassAndADayAndSeesTheClassAttendance() throws Exception {
		AttStatisticsPage page = open(home(TEACHER, TEACHER_PSD), R.id.homeItemKqtj_layout, AttStatisticsPage.class);
		// Waits for the page's loading dialog to close before clicking the bar.
		waitFor(() -> !page.mDialog.isShowing());
		NavigationBarView bar = (NavigationBarView) page.findViewById(R.id.navBarView);
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.statistic_listView);
		Map<String, JSONObject> session = lapseSessions(); // the session lapses: the class's attendance fails to load, and is pulled again
		click(bar);
		// Confirming the picker's defaults selects the first grade's first class.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_attend_sure));
		assertEquals("初一(1)班", ((TextView) bar.getChildAt(2)).getText().toString());
		// A failed load leaves the list pullable, so it can be pulled down again.
		waitFor(() -> list.getMode() != PullToRefreshBase.Mode.DISABLED);
		server.tokens.putAll(session);
		pullDown(list);
		waitFor(() -> rows(list) == 2);
		assertEquals("李小明", text(list, 0, R.id.item_studentName));
		click(bar);
		Dialog classes = ShadowDialog.getLatestDialog();
		WheelView grade = (WheelView) classes.findViewById(R.id.wv_grade), klass = (WheelView) classes.findViewById(R.id.wv_class);
		// With the first grade selected, class index 1 is valid. The second grade has one class,
		// so after switching grades the same call leaves the wheel at 0.
		klass.setCurrentItem(1);
		assertEquals(1, klass.getCurrentItem());
		grade.setCurrentItem(1);
		klass.setCurrentItem(1);
		assertEquals(0, klass.getCurrentItem());
		synchronized (server) { // the old class's rows go while the new class's are on their way
			click(classes.findViewById(R.id.btn_attend_sure));
			shadowOf(Looper.getMainLooper()).idle();
			// Only content rows are counted; the ListView's header and footer views are
			// subtracted.
			assertEquals(0, listOf(list).getChildCount() - listOf(list).getHeaderViewsCount() - listOf(list).getFooterViewsCount());
		}
		assertEquals("初二(1)班", ((TextView) bar.getChildAt(2)).getText().toString());
		waitFor(() -> rows(list) == 2);
		assertEquals("赵小刚", text(list, 0, R.id.item_studentName));

		click(bar.getChildAt(1));
		Dialog date = ShadowDialog.getLatestDialog();
		((WheelView) date.findViewById(R.id.wv_date_day)).setCurrentItem(5);
		click(date.findViewById(R.id.btn_date_sure));
		waitFor(() -> rows(list) == 2 && text(list, 0, R.id.item_getToTime).equals("08:05"));
		assertEquals("17:30", text(list, 0, R.id.item_leaveTime));
		assertEquals("1", text(list, 0, R.id.item_attenDays));
		assertEquals("1", text(list, 0, R.id.item_lateDays));
		assertEquals("陈小华", text(list, 1, R.id.item_studentName));
		assertEquals("07:55", text(list, 1, R.id.item_getToTime));
		assertEquals("0", text(list, 1, R.id.item_lateDays));
		assertEquals(0, shownWhilePulled(list, R.id.item_studentName));
		waitFor(() -> !list.isRefreshing());
		assertEquals("08:05", text(list, 0, R.id.item_getToTime));
	}

	@Test
	public void studentSeesTheirDaysMarkedLateOrEarlyAndPullsInANewDay() throws Exception {
		StudentAttStatisticsPage page = open(home(STUDENT, STUDENT_PSD), R.id.homeItemKqtj_layout, StudentAttStatisticsPage.class);
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.student_listView);
		waitFor(() -> rows(list) == 3);
		assertEquals("2016-04-07", text(list, 0, R.id.dateTime_tv));
		assertEquals("李小明", text(list, 0, R.id.studentName));
		assertEquals("07:48", text(list, 0, R.id.reachTime_tv));
		// An early leave is suffixed and drawn in red; the 08:12 arrival carries the late suffix,
		// while 17:31 is plain.
		assertEquals("16:20(早退)", text(list, 0, R.id.leaveTime_tv));
		assertEquals(Color.RED, ((TextView) row(list, 0).findViewById(R.id.leaveTime_tv)).getCurrentTextColor());
		assertEquals("08:12(迟到)", text(list, 1, R.id.reachTime_tv));
		assertEquals("17:31", text(list, 1, R.id.leaveTime_tv));

		// After the pull, the new day for student 2 is row 0, above the older days.
		server.list("checkworks").put(new JSONObject().put("id", 99).put("student_id", 2).put("date", "2016-04-08").put("in", "07:30").put("out", "17:45"));
		assertEquals(0, shownWhilePulled(list, R.id.dateTime_tv));
		waitFor(() -> !list.isRefreshing());
		assertEquals(4, rows(list));
		assertEquals("2016-04-08", text(list, 0, R.id.dateTime_tv));
		assertEquals("07:30", text(list, 0, R.id.reachTime_tv));
	}

	@Test
	public void studentOpensAnExamAndSeesItsSubjectScores() throws Exception {
		HomePage home = home(STUDENT, STUDENT_PSD);
		Map<String, JSONObject> session = lapseSessions(); // the session lapses: the first load fails, and the list is pulled again
		// For a student, the item that a teacher sees as the moral-education entry opens the grade
		// list.
		GradePage page = open(home, R.id.homeItemDy_layout, GradePage.class);
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.gradeListView);
		waitFor(() -> list.getMode() != PullToRefreshBase.Mode.DISABLED);
		server.tokens.putAll(session);
		pullDown(list);
		waitFor(() -> rows(list) == 2);
		assertEquals("期中考试", text(list, 0, R.id.gradeTitle_tv));
		assertEquals("2016-04-20", text(list, 0, R.id.gradeTime_tv));
		assertEquals("第一次月考", text(list, 1, R.id.gradeTitle_tv));
		server.list("exams").put(new JSONObject().put("id", 3).put("student_id", 2).put("teacher_id", 1).put("title", "开学测验").put("date", "2016-03-01"));
		assertEquals(0, shownWhilePulled(list, R.id.gradeTitle_tv));
		waitFor(() -> !list.isRefreshing());
		assertEquals(3, rows(list));
		// The new exam lands last, at index 2.
		assertEquals("开学测验", text(list, 2, R.id.gradeTitle_tv));

		clickRow(list, 0);
		GradeDetailsPage details = started(page, GradeDetailsPage.class);
		assertEquals("期中考试", ((TextView) details.findViewById(R.id.grade_detail_title)).getText().toString());
		// The uploader line is the teacher's name followed by a fixed suffix.
		assertEquals("王建国老师上传", ((TextView) details.findViewById(R.id.grade_detail_up)).getText().toString());
		GridView grid = (GridView) details.findViewById(R.id.grade_detail_gridView);
		assertEquals(3, grid.getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("数学", ((TextView) cell.findViewById(R.id.item_grade_detail_course)).getText().toString());
		// Scores are shown in decimal form, so 97 reads 97.0.
		assertEquals("97.0", ((TextView) cell.findViewById(R.id.item_grade_detail_score)).getText().toString());
	}
}
