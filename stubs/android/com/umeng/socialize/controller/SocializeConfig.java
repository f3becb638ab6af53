// Stand-in for the Umeng share SDK's service configuration (UMSocialService.getConfig()).
// Platform settings have nothing to configure here, since sharing goes through Android's
// share chooser; the WeChat calls give a handler that keeps its titles.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeConfig {

	SocializeConfig() {
	}

	public void supportQQPlatform(Activity activity, String url) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public void supportAppPlatform(Activity activity, SHARE_MEDIA platform, String descriptor,
			boolean enable) {
	}

	public UMWXHandler supportWXPlatform(Activity activity, String appId, String url) {
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Activity activity, String appId, String url) {
		return new UMWXHandler();
	}

	/** No sign-in runs, so no result ever belongs to a handler. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
