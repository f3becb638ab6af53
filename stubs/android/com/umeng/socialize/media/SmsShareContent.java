// Stand-in for the Umeng share SDK's SmsShareContent: the text of an SMS.
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {

	public SmsShareContent() {
		super(null);
	}
}
