// Stand-in for the Umeng share SDK's TencentWBSsoHandler: Tencent Weibo single sign-on, not reached here.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {
}
