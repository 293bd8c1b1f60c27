/*
 * Calls the static helpers of ToolUtils, SharePreferencesUtils and TimeUtils directly, run under
 * Robolectric so that preferences have an application Context.
 */
package com.welnelia.tfanaizhong.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welnelia.tfanaizhong.bean.ContactsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the pages rest on: the mobile and postcode checks, typed preferences, the receiver list round trip, week days. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void phoneCheckIsTrueForABadMobileAndPostcodeCheckTrueForAGoodCode() {
		// isPhoneInvalid is true for a bad number, the opposite sense to isPostcodeOK: a second
		// digit of 3 passes and a second digit of 2 is rejected.
		assertFalse(ToolUtils.isPhoneInvalid("13800000001"));
		assertTrue(ToolUtils.isPhoneInvalid("12800000001"));
		assertTrue(ToolUtils.isPostcodeOK("518000"));
		// Six characters are not enough; a letter makes the postcode fail.
		assertFalse(ToolUtils.isPostcodeOK("51800a"));
	}

	@Test
	public void preferencesKeepTheirTypeAndFallBackToTheDefault() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Unset keys give back the default, and the default's type decides whether an int or a
		// boolean is read.
		assertEquals(0, SharePreferencesUtils.getData(c, "id", 0));
		assertEquals(false, SharePreferencesUtils.getData(c, "tips", false));
		SharePreferencesUtils.saveData(c, "id", 7);
		SharePreferencesUtils.saveData(c, "tips", true);
		assertEquals(7, SharePreferencesUtils.getData(c, "id", 0));
		assertEquals(true, SharePreferencesUtils.getData(c, "tips", false));
		List<ContactsItem> list = new ArrayList<ContactsItem>();
		ContactsItem item = new ContactsItem();
		item.name = "王建国";
		list.add(item);
		// A list written with ListToString and read with StringToList keeps each item's name.
		assertEquals("王建国", SharePreferencesUtils.StringToList(SharePreferencesUtils.ListToString(list)).get(0).name);
	}

	@Test
	public void weekDayOfADate() {
		// getWeek takes a yyyy-MM-dd string and returns the weekday's Chinese name.
		assertEquals("星期五", TimeUtils.getWeek("2026-12-11"));
		assertEquals("星期日", TimeUtils.getWeek("2026-12-13"));
	}
}
