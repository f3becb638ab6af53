// Stand-in for the Umeng share SDK's media types: what UMSocialService.setShareMedia takes.
package com.umeng.socialize.media;

public interface UMShareMedia {
}
