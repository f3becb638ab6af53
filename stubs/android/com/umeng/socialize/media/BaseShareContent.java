// Stand-in for the Umeng share SDK's per-platform share content: the text to share.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

	private String shareContent;

	BaseShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
}
