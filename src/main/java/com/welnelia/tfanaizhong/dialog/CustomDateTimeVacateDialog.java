/*
 * Same flow as CustomDateDialog with a TimePicker added. Both pickers start from initDateTime
 * parsed as yyyy-MM-dd HH:mm, or from now. Ok combines the picked date and time, formats it with
 * the same pattern, writes it into the given TextView, passes it to OnRefreshVacateDateTime and
 * dismisses. The listener must be set through setOnRefreshDateTime before ok is pressed, as the
 * handler calls it directly.
 */
package com.welnelia.tfanaizhong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welnelia.tfanaizhong.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time picker dialog for leave requests (yyyy-MM-dd HH:mm, 24-hour): opens on
 * initDateTime, or now when it cannot be parsed; ok writes the value into the given TextView and
 * hands it to OnRefreshVacateDateTime.
 */
public class CustomDateTimeVacateDialog {

	private Activity activity;
	private String initDateTime;
	private int screenWidth;
	private Dialog dialog;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private OnRefreshVacateDateTime onRefreshVacateDateTime;

	/**
	 * Minute precision; seconds never appear in the input or output.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public CustomDateTimeVacateDialog(Activity activity, String initDateTime,
			int screenWidth) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.screenWidth = screenWidth;
	}

	public Dialog dateTimePickDialog(final TextView inputDate) {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.custom_date_time_vacate_dialog, null);

		datePicker = (DatePicker) v.findViewById(R.id.datepicker);
		timePicker = (TimePicker) v.findViewById(R.id.timepicker);
		Calendar calendar = Calendar.getInstance();
		try {
			// As in the date-only dialog, trailing text after the minutes is ignored and
			// out-of-range fields roll over.
			calendar.setTime(format.parse(initDateTime));
		} catch (ParseException e) {
			// 无初始时间时用当前时间
		}
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		// HOUR_OF_DAY is 0-23, which matches the 24-hour view, so 14:30 shows as 14 and 30.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView ok = (TextView) v.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The current seconds stay in the Calendar, but the HH:mm pattern drops them.
				c.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
				String dateTime = format.format(c.getTime());
				inputDate.setText(dateTime);
				// Requires a listener to have been set.
				onRefreshVacateDateTime.getDateTime(dateTime);
				dialog.dismiss();
			}
		});

		dialog = new Dialog(activity, R.style.custom_dialog_gray);
		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = screenWidth;
		dialogWindow.setAttributes(params);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.pop_anim_style);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	public void setOnRefreshDateTime(
			OnRefreshVacateDateTime onRefreshVacateDateTime) {
		this.onRefreshVacateDateTime = onRefreshVacateDateTime;
	}

	public interface OnRefreshVacateDateTime {
		void getDateTime(String date);
	}
}
