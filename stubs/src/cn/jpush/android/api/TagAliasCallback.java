/*
 * Stand-in for outside code that no registry serves (the push SDK's alias/tag callback); it only
 * keeps the signature the app implements.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to JPushInterface.setAliasAndTags; code 0 means success.
 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
