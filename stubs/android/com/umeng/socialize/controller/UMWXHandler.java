// Stand-in for the Umeng share SDK's UMWXHandler: the WeChat share settings, kept but not sent.
package com.umeng.socialize.controller;

public class UMWXHandler {

	private String wxTitle;
	private String circleTitle;

	UMWXHandler() {
	}

	public void setWXTitle(String title) {
		wxTitle = title;
	}

	public void setCircleTitle(String title) {
		circleTitle = title;
	}
}
