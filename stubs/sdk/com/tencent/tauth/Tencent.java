// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: plays the QQ app, whose share completes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	// The QQ app takes the share and reports it done; the text it hands back is URL-safe.
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// Completes at once; QQ's SDK answers later.
		listener.onComplete("shared");
	}

	// The QQ app posts to Qzone and reports it done, as for a QQ share.
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onComplete("shared");
	}
}
