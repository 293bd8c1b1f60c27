/*
 * Stand-in for outside code that no registry serves (the video player SDK's logger); it only
 * keeps the log level PlaySdkUtils sets.
 */
package com.cydarex.playsdk;

/**
 * SDK log level holder.
 */
public class QLog {

	private static volatile int logLevel;

	public static void setLogLevel(int level) {
		logLevel = level;
	}
}
