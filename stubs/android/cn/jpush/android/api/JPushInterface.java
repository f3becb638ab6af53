// Stand-in for the JPush push SDK's JPushInterface: no push service is reached from here.
// Pushes arrive as ordinary broadcasts with the actions below (the manifest routes them to
// the app's TalkReceiver), so anything that sends such a broadcast delivers a push.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** Bundle key of a custom message's extra text. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private JPushInterface() {
	}

	/** Nothing to switch: the stand-in logs nothing. */
	public static void setDebugMode(boolean debug) {
	}

	/** Nothing to register with: there is no push server. */
	public static void init(Context context) {
	}

	/**
	 * There is no push server to bind the alias to, so the callback is never called.
	 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
	}
}
