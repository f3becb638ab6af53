// Stand-in for the Umeng share SDK's GooglePlusShareContent: the text of a Google+ post.
package com.umeng.socialize.media;

public class GooglePlusShareContent extends BaseShareContent {

	public GooglePlusShareContent(String shareContent) {
		super(shareContent);
	}
}
