// Stand-in for the Umeng share SDK's QQShareContent: the text, title and image of a QQ share.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {

	private String title;
	private UMImage shareImage;

	public QQShareContent() {
		super(null);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}
}
