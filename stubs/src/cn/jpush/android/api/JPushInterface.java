/*
 * Stand-in for outside code that no registry serves (the push SDK's entry point). There is no
 * push service here: the lifecycle calls do nothing and setAliasAndTags answers success.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Static push API used by the application class, the welcome page and the alias setting pages.
 */
public class JPushInterface {

	/**
	 * The flag is ignored here; the real SDK switches its debug logging.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Answers the callback with code 0 (success) and the given alias and tags, on the main
	 * looper, as the real SDK answers asynchronously.
	 */
	public static void setAliasAndTags(Context context, final String alias,
			final Set<String> tags, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
