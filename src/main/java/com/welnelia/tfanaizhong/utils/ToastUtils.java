/*
 * Thin wrappers: one logs at info level under the tag "ToastUtils", and the others show a short or
 * long Toast from a string resource or text.
 */
package com.welnelia.tfanaizhong.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 提示工具：Toast 提示和调试日志
 */
public class ToastUtils {
	private static final String TAG = "ToastUtils";

	public static void setLog(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Toast.makeText needs a thread with a Looper, normally the main thread.
	 */
	public static void setToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void setToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void setToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

}
