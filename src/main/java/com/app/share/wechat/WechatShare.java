/*
 * Shares a web page link to WeChat through the WeChat SDK. scene 0 sends to a chat session and any
 * other value to the timeline. An optional bitmap is scaled to a square thumbnail and attached
 * both as PNG bytes and as the thumb image. Before the request is sent, the share kind and the
 * caller's shareData are written to the private "sns" preferences. If WeChat is not installed,
 * only a toast is shown and nothing is stored.
 */
package com.app.share.wechat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.jalbelia.Toaster;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WechatShare {
	/**
	 * Thumbnail edge length in pixels. Both sides use it, so images with another aspect ratio are
	 * stretched.
	 */
	private static int thumbSize = 120;

	public static void shareWebpage(Activity activity, String appId, final int scene,
			String title, String description, String webpageUrl, Bitmap bmp, String shareData) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
		if (api.isWXAppInstalled()) {
			api.registerApp(appId);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webpageUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			
			if (bmp != null) {
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 90 has no effect on the bytes.
				thumbBmp.compress(Bitmap.CompressFormat.PNG, 90, output);
				msg.thumbData = output.toByteArray();
				msg.setThumbImage(thumbBmp);
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction id, so two
			// shares in the same millisecond would share an id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = (scene == 0 ? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline);
			SharedPreferences prefs = activity.getSharedPreferences("sns", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Stored values are "wechat" for scene 0 and "wxfriends" otherwise, matching the scene
			// chosen above.
			editor.putString("kind", scene == 0 ? "wechat" : "wxfriends");
			editor.putString("shareData", shareData);
			// commit writes synchronously, so the values are saved before sendReq leaves this
			// method.
			editor.commit();
			api.sendReq(req);
		} else {
			Toaster.show(activity, "没有安装微信客户端。");
		}
	}
}
