/*
 * Tests the leave pages from both sides. On one side are a student's sent list and the form that
 * files a request. On the other are a teacher's to-review list and the details page that agrees,
 * refuses or hands a request over. Static helpers read a pager tab's list, find the picker
 * dialog's list among the shown dialogs, and feed camera, crop and date-time results into a page
 * the way the system would. Each test reads the server's stored leave records to check what the
 * app sent, and waits on list rows because requests complete asynchronously.
 */
package com.welnelia.tfanaizhong.act.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnelia.tfanaizhong.AppTest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.bean.VacateItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Leave requests: the lists, asking for leave, and the approver's answer. */
public class VacateTest extends AppTest {

	/** Logs in and opens the leave tile of the school tab. */
	private VacateMyPage myLeave(String mobile, String password) throws Exception {
		// Each call logs in again and opens a new leave page, so a test can look at the same data
		// as another user.
		return open(home(mobile, password), R.id.homeItemVacate_layout, VacateMyPage.class);
	}

	/** The list of a pager tab (FragmentPagerAdapter's tag). */
	static ListView list(FragmentActivity page, int pager, int tab) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". The
		// fragment must already be added, or findFragmentByTag returns null and this line throws.
		View v = page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + tab).getView();
		// The layout's listView is a PullToRefreshListView. The inner ListView is returned so that
		// rows and clicks reach the real list. Callers that need to pull reach the wrapper again
		// through two getParent() calls.
		return ((PullToRefreshListView) v.findViewById(R.id.listView)).getRefreshableView();
	}

	/** Picks a person of the CustomListDialog that the row opens, once the list has loaded. */
	static void pickPerson(Activity page, int row, int index) throws Exception {
		click(page.findViewById(row));
		// people() is read after the click so that it finds the dialog the click opened.
		ListView list = people();
		waitFor(() -> list.getAdapter().getCount() > index);
		list.performItemClick(null, index, 0);
	}

	/** The list of the CustomListDialog shown. */
	static ListView people() {
		ListView people = null;
		// If more than one shown dialog holds that list, the last one in the shown list wins. If
		// none does, null is returned.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.consult_listView) != null) people = (ListView) d.findViewById(R.id.consult_listView);
		}
		return people;
	}

	/** Starts the page and taps its picker row while the stand-in holds its answers, so that the list is fetched twice; returns once both have come. */
	private <T extends Activity> T tappedBeforeLoad(Class<T> c, Intent i, int row) throws Exception {
		T page;
		// Holding the server's lock keeps its replies waiting. That way both the page's own load
		// and the load started by the click are in flight before either answers.
		synchronized (server) {
			page = start(c, i);
			click(page.findViewById(row));
		}
		waitFor(() -> people().getAdapter().getCount() > 0);
		// settle() lets the second reply land too. The count the callers check afterwards must
		// stay the number of people, not the sum of both loads.
		settle();
		return page;
	}

	/** Takes a photo with CustomPhotoDialog's camera and crops it, as the page's onActivityResult leads. */
	static void photo(Activity page, int addButton) throws Exception {
		// The storage state is set before the button is clicked, so any check the page makes at
		// that point sees mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(page.findViewById(addButton));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera));
		// The camera result carries no data intent, as happens when a camera writes to a given
		// output. The page then starts the crop, which is read next.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, null);
		Intent crop = shadowOf(page).getNextStartedActivity();
		// The crop names its output file under MediaStore.EXTRA_OUTPUT. A real PNG from the app's
		// drawables is copied there, so the upload can later be compared byte for byte.
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(Paths.get("src/main/res/drawable/icon_image_square.png"), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// With return-data false, the cropped image is in the output file rather than in the
		// result.
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("return-data", false));
	}

	/**
	 * Opens the row's date-time dialog, sets both pickers and confirms. DatePicker months count
	 * from zero.
	 */
	private static void pickDateTime(Activity page, int row, int year, int month, int day, int hour, int minute) {
		click(page.findViewById(row));
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(year, month, day);
		((TimePicker) d.findViewById(R.id.timepicker)).setCurrentHour(hour);
		((TimePicker) d.findViewById(R.id.timepicker)).setCurrentMinute(minute);
		click(d.findViewById(R.id.ok));
	}

	@Test
	public void teacherSeesRequestsToReviewInTheSecondTab() throws Exception {
		VacateMyPage page = myLeave(TEACHER, TEACHER_PSD);
		ListView review = list(page, R.id.pager, 1);
		waitFor(() -> rows(review) == 2);
		// The to-review list loads before the switch; clicking this button moves the pager to page
		// 1.
		page.findViewById(R.id.vacateAudit_rb).performClick();
		assertEquals(1, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("李小明病假申请", text(review, 0, R.id.vacateApplyName_tv));
		assertEquals("审批中", text(review, 0, R.id.vacate_result_tv));
		assertEquals("李小明事假申请", text(review, 1, R.id.vacateApplyName_tv));
		assertEquals("通过", text(review, 1, R.id.vacate_result_tv));
		synchronized (server) { // the rows stay while a pull-down (of the PullToRefreshListView around) reloads them
			pull((View) review.getParent().getParent(), false);
			clickRow(review, 0);
		}
		Intent details = shadowOf(page).getNextStartedActivity();
		assertEquals(VacateDetailsPage.class.getName(), details.getComponent().getClassName());
		// The clicked row hands the whole VacateItem, here id 2, to the details page as a
		// Serializable under "vacate".
		assertEquals(2, ((VacateItem) details.getSerializableExtra("vacate")).id);
	}

	@Test
	public void studentAsksForLeaveWithAPhotoAndTheApproverGetsIt() throws Exception {
		VacateMyPage my = myLeave(STUDENT, STUDENT_PSD);
		// A student gets no tab switcher, only the sent list.
		assertEquals(View.GONE, my.findViewById(R.id.vacateRadio_rg).getVisibility());
		ListView sent = list(my, R.id.pager, 0);
		waitFor(() -> rows(sent) == 2);
		click(nav(my, 1));
		VacatePage page = tappedBeforeLoad(VacatePage.class, shadowOf(my).getNextStartedActivity(), R.id.vacatelead_rl);
		// The approver list holds one person even though it was fetched twice.
		assertEquals(1, people().getAdapter().getCount());
		people().performItemClick(null, 0, 0);
		assertEquals("王建国", text(page, R.id.vacateLead_tv));
		click(page.findViewById(R.id.vacateType_rl));
		// The type dialog's option with id tv_photo sets the type shown.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo));
		assertEquals("病假", text(page, R.id.vacateType_tv));
		// Worked total: the start is 08:00 on day 9 and the end is 12:30 on day 10, which makes
		// 28.5 hours. The expected total is one day and four hours, so the leftover 30 minutes are
		// dropped. Month 8 is zero-based, which is why the stored start date reads month 09.
		pickDateTime(page, R.id.vacateTimeStart_rl, 2024, 8, 9, 8, 0);
		pickDateTime(page, R.id.vacateTimeEnd_rl, 2024, 8, 10, 12, 30);
		assertEquals("共1天4小时", text(page, R.id.vacateTimeTotal_tv));
		click(page.findViewById(R.id.vacateOk_btn));
		assertEquals("抱歉，请填写请假原因", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.vacateEdit_et)).setText("感冒发烧");
		// The counter shows the four characters of the reason over the limit of 200.
		assertEquals("4 / 200", text(page, R.id.vacateEditLenght_tv));
		photo(page, R.id.vacateAddImage_Btn);
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.vacateImageList_line)).getChildCount());
		click(page.findViewById(R.id.vacateOk_btn));
		// Both must hold: the form has closed, and the sent list has reloaded to three rows.
		waitFor(() -> page.isFinishing() && rows(sent) == 3);
		assertEquals("李小明病假申请", text(sent, 0, R.id.vacateApplyName_tv));
		// The third stored leave is looked up again by its own id, to read the record as the
		// server keeps it.
		JSONObject leave = server.find("leaves", server.list("leaves").getJSONObject(2).getInt("id"));
		assertEquals("2024-09-09 08:00", leave.getString("start_date"));
		assertEquals(1, leave.getInt("audit_teacher_id"));
		File served = File.createTempFile("served", ".png");
		// The attachment path is stored relative to the server, so the server's address is put in
		// front to download it.
		try (InputStream in = new URL("http://www.school-api.example" + leave.getJSONArray("attachs").getString(0)).openStream()) {
			Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Equal bytes show the photo reached the server unchanged after the crop.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/drawable/icon_image_square.png")), Files.readAllBytes(served.toPath()));
		ListView review = list(myLeave(TEACHER, TEACHER_PSD), R.id.pager, 1);
		waitFor(() -> rows(review) == 3);
		assertEquals("李小明病假申请", text(review, 0, R.id.vacateApplyName_tv));
	}

	/** Taps the first request of the teacher's to-review tab; returns the Intent it started. */
	private Intent firstToReview(VacateMyPage my) throws Exception {
		// The to-review tab is expected to hold two requests before its first row is clicked.
		ListView review = list(my, R.id.pager, 1);
		waitFor(() -> rows(review) == 2);
		clickRow(review, 0);
		return shadowOf(my).getNextStartedActivity();
	}

	@Test
	public void approverSeesTheRequestWithItsPictureAndAgrees() throws Exception {
		VacateMyPage my = myLeave(TEACHER, TEACHER_PSD);
		VacateDetailsPage page = start(VacateDetailsPage.class, firstToReview(my));
		assertEquals("病假", text(page, R.id.vacateDetails_tv));
		assertEquals("共1天4小时", text(page, R.id.vacateTimeTotal_tv));
		assertEquals("李小明", text(page, R.id.vacate_details_proposer_name));
		assertEquals("王建国", text(page, R.id.vacate_details_service_name));
		assertEquals("审批中", text(page, R.id.vacate_details_service_schedule));
		ViewGroup images = (ViewGroup) page.findViewById(R.id.imgeLine_tv);
		assertEquals(1, images.getChildCount());
		click(images.getChildAt(0).findViewById(R.id.imageBg_iv));
		Intent scale = shadowOf(page).getNextStartedActivity();
		// The image page gets its URLs as a String[] under "message", and the first one is a full
		// https URL.
		assertEquals("https://www.school-api.example/uploads/seed-sick-note.jpg", ((String[]) scale.getSerializableExtra("message"))[0]);
		start(VacateDetailsImageScalePage.class, scale);
		click(page.findViewById(R.id.layout_agree));
		waitFor(() -> page.isFinishing());
		// Agreeing stores status 1; refusing, in the next test, stores 2.
		assertEquals(1, server.find("leaves", 2).getInt("status"));
		ListView review = list(my, R.id.pager, 1);
		// The row count stays two while the state text of row 0 changes, because a handled request
		// stays in the list.
		waitFor(() -> rows(review) == 2 && "通过".equals(text(review, 0, R.id.vacate_result_tv)));
		// The student's sent list shows the same result for the request.
		ListView sent = list(myLeave(STUDENT, STUDENT_PSD), R.id.pager, 0);
		waitFor(() -> rows(sent) == 2 && "通过".equals(text(sent, 0, R.id.vacate_result_tv)));
	}

	@Test
	public void approverRefusesAndAHandledRequestOffersNoAnswer() throws Exception {
		VacateMyPage my = myLeave(TEACHER, TEACHER_PSD);
		VacateDetailsPage page = start(VacateDetailsPage.class, firstToReview(my));
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_bottom).getVisibility());
		click(page.findViewById(R.id.layout_refuse));
		waitFor(() -> page.isFinishing());
		assertEquals(2, server.find("leaves", 2).getInt("status"));
		ListView review = list(my, R.id.pager, 1);
		waitFor(() -> rows(review) == 2 && "拒绝".equals(text(review, 0, R.id.vacate_result_tv)));
		clickRow(review, 0);
		VacateDetailsPage again = start(VacateDetailsPage.class, shadowOf(my).getNextStartedActivity());
		assertEquals("拒绝", text(again, R.id.vacateStutes_tv));
		// Once a request is handled, its details page hides the bottom bar of answers.
		assertEquals(View.GONE, again.findViewById(R.id.layout_bottom).getVisibility());
	}

	@Test
	public void approverHandsTheRequestOverToAnotherTeacher() throws Exception {
		// a second teacher for this test only (ConsultTest counts the school's teachers)
		server.list("users").put(new JSONObject(server.user(1).toString()).put("id", 3).put("name", "张丽").put("mobile", "13800000003"));
		// The added user is a copy of user 1, changed only in id, name and mobile. It keeps that
		// user's type and school, so it logs in with TEACHER_PSD and shows up in the picker.
		VacateMyPage my = myLeave(TEACHER, TEACHER_PSD);
		VacateDetailsPage page = tappedBeforeLoad(VacateDetailsPage.class, firstToReview(my), R.id.layout_deliver);
		// Two teachers are listed; index 1 is the added one, so audit_teacher_id becomes 3.
		assertEquals(2, people().getAdapter().getCount());
		people().performItemClick(null, 1, 0);
		waitFor(() -> page.isFinishing());
		assertEquals(3, server.find("leaves", 2).getInt("audit_teacher_id"));
		ListView review = list(my, R.id.pager, 1);
		// The request handed over leaves the first teacher's list and shows up in the new
		// teacher's list.
		waitFor(() -> rows(review) == 1);
		assertEquals("李小明事假申请", text(review, 0, R.id.vacateApplyName_tv));
		ListView theirs = list(myLeave("13800000003", TEACHER_PSD), R.id.pager, 1);
		waitFor(() -> rows(theirs) == 1);
		assertEquals("李小明病假申请", text(theirs, 0, R.id.vacateApplyName_tv));
	}
}
