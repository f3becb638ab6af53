// Stand-in for the Umeng share SDK's FaceBookShareContent: the text of a Facebook post.
package com.umeng.socialize.media;

public class FaceBookShareContent extends BaseShareContent {

	public FaceBookShareContent(String shareContent) {
		super(shareContent);
	}
}
