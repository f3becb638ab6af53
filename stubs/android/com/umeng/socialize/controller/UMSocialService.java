// Stand-in for the Umeng share SDK's UMSocialService. No share platform is reached: the
// service keeps the last share text and media, and openShare hands the text on to Android's
// share chooser (ACTION_SEND, text/plain).
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final Map<Class<?>, UMediaObject> media = new HashMap<Class<?>, UMediaObject>();
	private String shareContent;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	/** Keeps the latest media of each kind (image, QQ, SMS, ... content). */
	public void setShareMedia(UMediaObject shareMedia) {
		media.put(shareMedia.getClass(), shareMedia);
	}

	/**
	 * Opens Android's share chooser with the current share text. There is no platform account
	 * here, so forceLogin has nothing to log in to.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
