/*
 * Holds process-wide SDK state: init stores the application context and log level and passes the
 * level to QLog, and later calls read that context back. getApplicationContext returns null and
 * isDebuggable returns false until init has run.
 */
package com.cydarex.playsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class PlaySdkUtils {
	
	private static Context _ctx = null;
	private static volatile int logLevel = 6;
	/**
	 * Sdk初始化
	 * @param ctx      context，保存其 application context
	 * @param logLevel 日志等级
	 */
	public static void init(Context ctx, int logLevel) {
		_ctx = ctx.getApplicationContext();
		PlaySdkUtils.logLevel = logLevel;
		QLog.setLogLevel(PlaySdkUtils.logLevel);
	}
	
	public static String getVersion() {
		return "2.0.0.151218";
	}
	
	public static Context getApplicationContext() { return _ctx; }

	public static boolean isDebuggable() {
		boolean ret = false;
		if (_ctx != null) {
			ApplicationInfo info = _ctx.getApplicationInfo();
			// Tests the debuggable bit in the manifest flags of the stored context's application.
			ret = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		}
		return ret;
	}
	
}
