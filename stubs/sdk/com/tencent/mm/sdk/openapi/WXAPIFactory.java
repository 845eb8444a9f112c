// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): plays the WeChat app, installed, taking every request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	// Whether the WeChat app is on the device, and the requests it has taken.
	public static boolean installed = true;
	public static final List<SendMessageToWX.Req> received = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private String registeredId;

			public boolean isWXAppInstalled() {
				// A flag here; the SDK checks the device.
				return installed;
			}

			public boolean registerApp(String id) {
				registeredId = id;
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (registeredId == null) return false;
				received.add(req);
				return true;
			}
		};
	}
}
