/*
 * Stateless helpers that convert pixels to dip with rounding and read the screen width in pixels
 * from an activity's default display.
 */
package com.video.qkvideodemo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕工具：px 与 dip 换算、取屏幕宽度
 */
public class DisplayUtil {

	/**
	 * px 转 dip，四舍五入
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest whole number: 100 px at density 1.5
		// gives 66.67 + 0.5 = 67.17, which truncates to 67.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
