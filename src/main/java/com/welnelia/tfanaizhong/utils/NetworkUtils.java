/*
 * Reports whether the device has an active network that is currently connected, using
 * ConnectivityManager.
 */
package com.welnelia.tfanaizhong.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetworkUtils {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check must come
		// before isConnected. The call needs the ACCESS_NETWORK_STATE permission.
		return networkInfo != null && networkInfo.isConnected();
	}

}
