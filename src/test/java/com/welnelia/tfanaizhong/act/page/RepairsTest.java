/*
 * Covers the repair pages, both as the duty teacher and as the one who files a repair. The page's
 * pager holds a to-do list and a done list, which are reached with tab(). Each details page
 * accepts, refuses or hands over a repair and then closes, after which the to-do list reloads with
 * one row fewer. Filing goes through the add page with a location, a text, a photo and a chosen
 * duty teacher, and the new repair then shows first in the to-do list. Server records are checked
 * by id after each action.
 */
package com.welnelia.tfanaizhong.act.page;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Repairs: the duty teacher's to-do and done lists, accepting, refusing and handing over; filing a repair. */
public class RepairsTest extends SchoolAreaTest {

	/**
	 * Clicks the given row and returns the details page that the click started, so the list must
	 * already show that row.
	 */
	private RepairsDetailsPage open(RepairsPage page, View list, int row) {
		clickRow(list, row);
		return started(page, RepairsDetailsPage.class);
	}

	@Test
	public void dutyTeacherAcceptsAndRefusesAndTheListsFollow() throws Exception {
		RepairsPage page = tile(R.id.homeItemBx_layout, RepairsPage.class);
		// The to-do tab starts with two rows and the done tab with one.
		View todo = tab(page, 0, 2);
		View done = tab(page, 1, 1);
		RepairsDetailsPage details;
		synchronized (server) { // the rows stay while a pull-down reloads them
			pull(todo, false);
			// Row 0 of the to-do list is repair 2. Accepting it leaves repair 1 as the only row,
			// and that one is refused next.
			details = open(page, todo, 0);
		}
		assertEquals("水龙头漏水", ((TextView) details.findViewById(R.id.repairsInfo_tv)).getText().toString());
		assertEquals("待维修", ((TextView) details.findViewById(R.id.repairsState_tv)).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.layout_bottom_repairs).getVisibility());
		click(details.findViewById(R.id.layout_agree_repairs));
		waitFor(() -> details.isFinishing());
		assertEquals("agreed", server.find("repairs", 2).getString("status"));
		// Each handled repair leaves the to-do list: first two rows, then one, then none.
		waitFor(() -> rows(todo) == 1);
		RepairsDetailsPage other = open(page, todo, 0);
		click(other.findViewById(R.id.layout_refuse_repairs));
		waitFor(() -> other.isFinishing());
		assertEquals("rejected", server.find("repairs", 1).getString("status"));
		waitFor(() -> rows(todo) == 0);
		pull(done, false);
		// The done list grows from its one first row by the two repairs handled above, giving
		// three.
		waitFor(() -> rows(done) == 3);
		assertEquals("初一(1)班教室", text(row(done, 0), R.id.disciplineLocation_tv));
	}

	@Test
	public void dutyTeacherHandsOverToAnotherTeacherPickedBeforeTheListLoaded() throws Exception {
		// Adds a third teacher to the same school, so the hand-over picker lists two people.
		// Picking index 1 chooses this teacher, and duty_id becomes 3.
		server.list("users").put(new JSONObject().put("id", 3).put("user_type", 1).put("name", "张丽").put("school_id", 1));
		RepairsPage page = tile(R.id.homeItemBx_layout, RepairsPage.class);
		View todo = tab(page, 0, 2);
		RepairsDetailsPage details;
		synchronized (server) { // the stand-in answers nothing until the picker is open
			details = open(page, todo, 1);
			click(details.findViewById(R.id.layout_deliver_repairs));
		}
		// Waits until the dialog's list counts two rows, then clicks the second.
		pick(1, 2);
		waitFor(() -> details.isFinishing());
		assertEquals(3, server.find("repairs", 1).getInt("duty_id"));
		waitFor(() -> rows(todo) == 1);
	}

	@Test
	public void teacherFilesRepairWithPhotoAndTheDutyTeachersListShowsIt() throws Exception {
		RepairsPage page = tile(R.id.homeItemBx_layout, RepairsPage.class);
		View todo = tab(page, 0, 2);
		click(nav(page, 1));
		RepairsAddPage add = started(page, RepairsAddPage.class);
		click(add.findViewById(R.id.ok_btn));
		assertEquals("抱歉，请填写报修地点", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.title_et)).setText("三楼卫生间");
		((EditText) add.findViewById(R.id.info_et)).setText("灯不亮");
		addPhoto(add);
		click(add.findViewById(R.id.repairsAudit_rl));
		// The only candidate is picked; its name fills the label, and the saved repair carries
		// duty_id 1.
		pick(0, 1);
		assertEquals("王建国", ((TextView) add.findViewById(R.id.repairsAudit_tv)).getText().toString());
		click(add.findViewById(R.id.ok_btn));
		waitFor(() -> add.isFinishing());
		// Index 3 is the fourth stored repair, the one just filed.
		JSONObject saved = server.list("repairs").getJSONObject(3);
		assertEquals(1, saved.getInt("duty_id"));
		assertEquals(1, saved.getJSONArray("repair_attachs").length());
		// The to-do list grows from two rows to three, with the new location on top.
		waitFor(() -> rows(todo) == 3 && "三楼卫生间".equals(text(row(todo, 0), R.id.disciplineLocation_tv)));
		RepairsDetailsPage details = open(page, todo, 0);
		// Tapping the first attached image opens the same full-size image page that leave details
		// use.
		click(((ViewGroup) details.findViewById(R.id.imgeList_line)).getChildAt(0).findViewById(R.id.imageBg_iv));
		VacateDetailsImageScalePage big = started(details, VacateDetailsImageScalePage.class);
		assertEquals(View.VISIBLE, big.findViewById(R.id.iv_photo).getVisibility());
	}
}
