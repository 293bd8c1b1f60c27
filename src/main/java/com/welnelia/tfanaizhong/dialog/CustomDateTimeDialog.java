package com.welnelia.tfanaizhong.dialog;

import android.app.Activity;

/**
 * Picks the date a notice is sent on (yyyy-MM-dd, the schedule date): the date picker of
 * CustomDateDialog.
 */
public class CustomDateTimeDialog extends CustomDateDialog {

	/**
	 * Adds nothing to the parent; constructors are not inherited, so the width must be passed
	 * here.
	 */
	public CustomDateTimeDialog(Activity activity, String initDateTime,
			int screenWidth) {
		super(activity, initDateTime, screenWidth);
	}
}
