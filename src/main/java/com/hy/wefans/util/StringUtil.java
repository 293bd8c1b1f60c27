/*
 * Static helpers for checking strings and for converting between millisecond counts and text. Two
 * methods turn a duration into colon-separated clock fields, rounding seconds up. The other two
 * parse and format "yyyy-MM-dd HH:mm" dates in the default time zone. Each call creates its own
 * SimpleDateFormat, so no formatter is shared.
 */
package com.hy.wefans.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StringUtil {
	
	/**
	 * Only the empty string counts here; null gives false, since "".equals(null) is false.
	 */
	public static boolean checkIsEmpty(String checkString){
		if("".equals(checkString)){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean checkIsNull(String checkString){
		if(checkString == null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 格式化时间
	 * @param millisecond 要格式化的毫秒数
	 * @return 一个格式如00:01:04的时间字串
	 */
	public static String parseSecondToTime(long millisecond){
		List<String> list = new ArrayList<String>();
		
		/**得到小时*/
		int h = (int)(millisecond/3600000);
		
		// Hours are never wrapped, so 90,000,000 ms shows "25" and durations past 99 hours show
		// three digits.
		if(h >= 1){
			list.add(String.valueOf(h));
		}else{
			list.add("00");
		}
		
		// m%60 drops whole hours; for example 3,725,000 ms gives m=62, which is shown as "02".
		int m = (int)(millisecond/60000);
		if(m >= 1){
			list.add(String.valueOf(m%60));
		}else{
			list.add("00");
		}
		// 秒数向上取整
		int second = (int)Math.ceil((double)millisecond/1000);
		if(second >= 1){
			list.add(String.valueOf(second%60));
		}else{
			list.add("00");
		}
		
		// Pads each one-digit field with a single leading zero, so "5" becomes "05".
		for(int i=0; i<list.size();i++){
			if(list.get(i).length() < 2){
				String value = list.get(i);
				
				list.set(i, "0"+value);
			}
		}
		return list.get(0)+":"+list.get(1)+":"+list.get(2);
	}
	
	/**
	 * 格式化时间，不足一小时时省略小时部分
	 * @param millisecond 要格式化的毫秒数
	 * @return 一个格式如01:04或01:01:04的时间字串
	 */
	public static String parseSecondToTimeNew(long millisecond){
		List<String> list = new ArrayList<String>();
		
		/**得到小时*/
		int h = (int)(millisecond/3600000);
		
		// Below one hour no hour field is added, so 64,200 ms gives "01:05", while 3,725,000 ms
		// gives "01:02:05".
		if(h >= 1){
			list.add(String.valueOf(h));
		}

		int m = (int)(millisecond/60000);
		if(m >= 1){
			list.add(String.valueOf(m%60));
		}else{
			list.add("00");
		}
		// 秒数向上取整
		int second = (int)Math.ceil((double)millisecond/1000);
		if(second >= 1){
			list.add(String.valueOf(second%60));
		}else{
			list.add("00");
		}
		
		String time = "";
		for(int i=0; i<list.size();i++){
			if(list.get(i).length() < 2){
				String value = list.get(i);
				
				list.set(i, "0"+value);
			}
			if(i == list.size()-1){
				time = time+list.get(i);
			}else{
				time = time+list.get(i)+":";
			}
		}
		
		return time;
	}
	
	/**
	 * 格式化时间，将时间格式如2015-06-13 12:01转换为毫秒数
	 * @param time 格式如2015-06-13 12:01的日期时间字串
	 * @return 对应的毫秒数，解析失败时为0
	 */
	public static long parseTimeToMilliseconds(String time){
		// If parsing throws ParseException, the stack trace is printed and 0 is returned instead
		// of the exception.
		long timelong = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		try {
			timelong = simpleDateFormat.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timelong;
	}

	/**
	 * 格式化毫秒数，将毫秒数转换为2015-06-13 12:01格式的时间
	 * @param milliseconds
	 * @return
	 */
	public static String parseMillisecondToTime(long milliseconds){
		// Output depends on the device's default time zone, so one millisecond value can print
		// differently on different devices.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		Date date = new Date(milliseconds);
		return formatter.format(date);
	}
}
