/*
 * Shares a link with a title, summary and image through the Tencent SDK. type 0 goes to a QQ chat
 * and any other value goes to Qzone. Both use req_type 1 and appName. QQ gets only the first entry
 * of imageLocalUrl as a single local path, while Qzone gets the whole list as imageUrl. On
 * completion the listener reports the share to JalbeLiaClient.reportSns with the channel name,
 * shareTag and the response as text. Cancel is ignored and errors are only logged.
 */
package com.app.share.qq;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.jalbelia.JalbeLiaClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QqShare {
	
	public static void shareToQq(Activity activity, String appId, String appName, final int type, String title, 
			String summary, String targetUrl, ArrayList<String> imageLocalUrl, final String shareTag
			) {
		Tencent mTencent = Tencent.createInstance(appId, activity); 
		Bundle params = new Bundle();
		
		if (type == 0) {
			params.putInt("req_type", 1);
		    params.putString("title", title);
		    params.putString("summary",  summary);
		    params.putString("targetUrl", targetUrl);
		    // For type 0 the list must be non-null and non-empty, since get(0) throws on an empty
		    // list.
		    params.putString("imageLocalUrl", imageLocalUrl.get(0));
		    params.putString("appName", appName);
		} else {
			params.putInt("req_type", 1);
			params.putString("title", title);
		    params.putString("summary",  summary);
		    params.putString("targetUrl", targetUrl);
		    params.putStringArrayList("imageUrl", imageLocalUrl);
		    params.putString("appName", appName);
		}
		
	    IUiListener listener = new IUiListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object obj) {
            	// The "" + obj concatenation turns a null response into the text "null" rather
            	// than failing.
            	JalbeLiaClient.getInstance().reportSns(type == 0 ? "qq" : "qzone", shareTag, "" + obj, 1);
            }

            @Override
            public void onError(UiError err) {
            	Log.i("share", err.errorMessage);
            }
	    };
	    // This must use the same type test as the bundle above, so the QQ-shaped bundle only goes
	    // to shareToQQ.
	    if (type == 0) {
	    	mTencent.shareToQQ(activity, params, listener);
	    } else {
	    	mTencent.shareToQzone(activity, params, listener);
	    }
	}
}
