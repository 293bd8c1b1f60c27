/*
 * Formats today's date and maps a yyyy-MM-dd string to a Chinese weekday name, using the device's
 * default time zone.
 */
package com.welnelia.tfanaizhong.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：当前日期（yyyy-MM-dd）和星期几
 */
public class TimeUtils {

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * yyyy-MM-dd 格式的日期是星期几，如 "星期一"；格式不对时返回 ""
	 */
	public static String getWeek(String date) {
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes this
		// array; for example, a Monday gives 2 and weeks[1].
		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar calendar = Calendar.getInstance();
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls
			// into the next year instead of causing a parse failure.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

}
