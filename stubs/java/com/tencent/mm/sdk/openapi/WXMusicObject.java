// Stand-in for the old WeChat SDK's WXMusicObject: a shared music page.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {

	public String musicUrl;
}
