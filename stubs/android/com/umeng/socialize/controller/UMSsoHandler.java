// Stand-in for the Umeng share SDK's UMSsoHandler: a platform's single sign-on. No sign-in
// service is reached.
package com.umeng.socialize.controller;

import android.content.Intent;

public abstract class UMSsoHandler {

	/** Nothing was started, so there is no result to finish. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
