// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
