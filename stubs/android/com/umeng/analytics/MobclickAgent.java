// Stand-in for the Umeng analytics SDK's MobclickAgent: page visits are not reported anywhere.
// The registry's com.umeng.umsdk:common AAR holds the real class, but its class files carry no
// stack map frames, so a Java 17 VM rejects them (VerifyError) when the tests load them.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** No analytics service: nothing is recorded. */
	public static void onResume(Context context) {
	}

	/** No analytics service: nothing is recorded. */
	public static void onPause(Context context) {
	}
}
