// Stand-in for the Umeng share SDK's UMediaObject: what UMSocialService.setShareMedia takes.
package com.umeng.socialize.media;

public interface UMediaObject {
}
