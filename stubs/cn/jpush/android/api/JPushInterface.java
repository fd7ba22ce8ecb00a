// Stand-in for the JPush client SDK (cn.jpush.android.api.JPushInterface): keeps its own state, no push cloud behind it.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean stopped;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	/** Binds this device to an alias; sequence is the caller's own request number. */
	public static void setAlias(Context context, int sequence, String name) {
	}
}
