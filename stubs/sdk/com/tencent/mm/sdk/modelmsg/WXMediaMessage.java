// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg): a message carrying a webpage.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	/**
	 * Only a webpage fits this field, unlike the WeChat SDK, which takes any media object.
	 */
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
		thumbData = output.toByteArray();
	}
}
