// Stand-in for the Umeng share SDK's UMServiceFactory: hands out a share service per caller.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	private UMServiceFactory() {
	}

	/** A new service each call, so each screen keeps its own share text. */
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
