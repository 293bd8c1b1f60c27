/*
 * Static helpers for starting an activity, reading ANDROID_ID, and matching phone numbers and
 * postcodes against regular expressions.
 */
package com.welnelia.tfanaizhong.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.regex.Pattern;

/**
 * 常用工具：页面跳转、设备标识、手机号和邮编校验
 */
public class ToolUtils {

	public static void gotoIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// context should be an Activity; starting an activity from any other context requires
		// FLAG_ACTIVITY_NEW_TASK.
		context.startActivity(intent);
	}

	/**
	 * 设备标识（ANDROID_ID），用作 device_token 和推送别名
	 */
	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 注意：手机号不是 11 位有效手机号时返回 true
	 */
	public static boolean isPhoneInvalid(String phone) {
		// Pattern.matches requires the whole string to match: a 1, then a digit from 3 to 9, then
		// nine more digits. For example, "13800000000" matches, so the method returns false.
		return !Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	/**
	 * 是 6 位数字邮编时返回 true
	 */
	public static boolean isPostcodeOK(String postcode) {
		return Pattern.matches("^\\d{6}$", postcode);
	}

}
