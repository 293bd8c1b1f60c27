/*
 * Year, month and day wheels are built in onCreate from selectYear, selectMonth and selectDay,
 * which start at today and can be replaced by setDate. The year and month listeners update their
 * field and then call updateDays, which rebuilds the day list for that month and swaps in a new
 * day adapter, so the day wheel always matches the month's length. The three fields hold the
 * selection and are sent as strings on confirm.
 */
package com.welnelia.tfanaizhong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.WheelTextAdapter;
import com.welnelia.tfanaizhong.view.OnWheelChangedListener;
import com.welnelia.tfanaizhong.view.OnWheelScrollListener;
import com.welnelia.tfanaizhong.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Dialog with three wheels (year, month, day) that reports the chosen date as strings to
 * OnDateListener when the confirm button is pressed. Month and day are not zero-padded.
 */
public class ChangeDateDialog extends Dialog implements
		android.view.View.OnClickListener {

	public ChangeDateDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}

	private WheelView wvYear, wvMonth, wvDay;

	private View lyChangeDate, lyChangeDateChild;
	private TextView btnSure, btnCancel;

	private OnDateListener onDateListener;
	private Context context;

	private ArrayList<String> arrYears = new ArrayList<String>();
	private ArrayList<String> arrMonths = new ArrayList<String>();
	private ArrayList<String> arrDays = new ArrayList<String>();

	private WheelTextAdapter yearAdapter;
	private WheelTextAdapter monthAdapter;
	private WheelTextAdapter dayAdapter;

	private int maxsize = 24;
	private int minsize = 14;

	private int currentYear = Calendar.getInstance().get(Calendar.YEAR);
	private int selectYear = currentYear;
	/**
	 * Calendar.MONTH is 0-based, so one is added to keep selectMonth in 1-12.
	 */
	private int selectMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
	private int selectDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_changedate);

		wvYear = (WheelView) findViewById(R.id.wv_date_year);
		wvMonth = (WheelView) findViewById(R.id.wv_date_month);
		wvDay = (WheelView) findViewById(R.id.wv_date_day);

		lyChangeDate = (View) findViewById(R.id.ly_myinfo_changedate);
		lyChangeDateChild = (View) findViewById(R.id.ly_myinfo_changedate_child);

		btnSure = (TextView) findViewById(R.id.btn_date_sure);
		btnCancel = (TextView) findViewById(R.id.btn_date_cancel);

		lyChangeDate.setOnClickListener(this);
		lyChangeDateChild.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// 年份从1970到今年
		for (int i = 1970; i <= currentYear; i++) {
			// A year's index is its value minus 1970, e.g. 2000 sits at index 30.
			arrYears.add(i + "");
		}
		for (int i = 1; i <= 12; i++) {
			arrMonths.add(i + "");
		}
		// initDays must run before dayAdapter is built, because it clamps selectDay to the month's
		// length first.
		initDays(selectYear, selectMonth);

		yearAdapter = new WheelTextAdapter(context, arrYears,
				arrYears.indexOf(selectYear + ""), maxsize, minsize);
		wvYear.setVisibleItems(5);
		wvYear.setViewAdapter(yearAdapter);
		wvYear.setCurrentItem(arrYears.indexOf(selectYear + ""));

		monthAdapter = new WheelTextAdapter(context, arrMonths,
				selectMonth - 1, maxsize, minsize);
		wvMonth.setVisibleItems(5);
		wvMonth.setViewAdapter(monthAdapter);
		wvMonth.setCurrentItem(selectMonth - 1);

		dayAdapter = new WheelTextAdapter(context, arrDays, selectDay - 1,
				maxsize, minsize);
		wvDay.setVisibleItems(5);
		wvDay.setViewAdapter(dayAdapter);
		wvDay.setCurrentItem(selectDay - 1);

		wvYear.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) yearAdapter.getItemText(wheel
						.getCurrentItem());
				// The wheel text is the number itself, so parseInt gives the year.
				selectYear = Integer.parseInt(currentText);
				yearAdapter.setTextviewSize(currentText);
				// Called after selectYear is set, so February's length is taken for the new year.
				updateDays();
			}
		});

		wvYear.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) yearAdapter.getItemText(wheel
						.getCurrentItem());
				yearAdapter.setTextviewSize(currentText);
			}
		});

		wvMonth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) monthAdapter.getItemText(wheel
						.getCurrentItem());
				selectMonth = Integer.parseInt(currentText);
				monthAdapter.setTextviewSize(currentText);
				updateDays();
			}
		});

		wvMonth.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) monthAdapter.getItemText(wheel
						.getCurrentItem());
				monthAdapter.setTextviewSize(currentText);
			}
		});

		wvDay.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) dayAdapter.getItemText(wheel
						.getCurrentItem());
				selectDay = Integer.parseInt(currentText);
				dayAdapter.setTextviewSize(currentText);
			}
		});

		wvDay.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) dayAdapter.getItemText(wheel
						.getCurrentItem());
				dayAdapter.setTextviewSize(currentText);
			}
		});
	}

	/**
	 * Fills arrDays with 1..last day of the given month; the chosen day is kept inside it.
	 */
	private void initDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// The day is fixed at 1 so that only the month's length is measured; keeping a day such as
		// 31 could roll a lenient Calendar into the next month.
		calendar.set(year, month - 1, 1);
		// For example, year 2024 month 2 gives 29 and year 2023 month 2 gives 28.
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		arrDays.clear();
		for (int i = 1; i <= days; i++) {
			arrDays.add(i + "");
		}
		// Moving from 31 March to February 2023 clamps the day to 28.
		if (selectDay > days) {
			selectDay = days;
		}
	}

	/**
	 * Rebuilds the day wheel after the year or month changed (e.g. February has fewer days).
	 */
	private void updateDays() {
		initDays(selectYear, selectMonth);
		// The new adapter and wvDay both use the clamped selectDay, so the wheel and the field
		// agree.
		dayAdapter = new WheelTextAdapter(context, arrDays, selectDay - 1,
				maxsize, minsize);
		wvDay.setViewAdapter(dayAdapter);
		wvDay.setCurrentItem(selectDay - 1);
	}

	public interface OnDateListener {
		void onClick(String year, String month, String day);
	}

	public void setDateListener(OnDateListener onDateListener) {
		this.onDateListener = onDateListener;
	}

	/**
	 * Confirm passes the current date to the listener if one is set, then dismisses; cancel only
	 * dismisses. A tap on the inner panel does nothing, a tap outside it closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnSure) {
			if (null != onDateListener) {
				onDateListener.onClick(selectYear + "", selectMonth + "",
						selectDay + "");
			}
		} else if (v == btnCancel) {

		} else if (v == lyChangeDateChild) {
			return;
		} else {
			dismiss();
		}
		dismiss();
	}

	/**
	 * Call before show(), because the starting wheel positions are read in onCreate; month is
	 * 1-12 and year must lie in 1970..this year, the range of the year wheel.
	 */
	public void setDate(int year, int month, int day) {
		selectYear = year;
		selectMonth = month;
		selectDay = day;
	}
}
