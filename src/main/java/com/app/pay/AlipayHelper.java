/*
 * Sends a signed order to the Alipay SDK and hands the outcome to a listener. pay2 joins orderInfo
 * and the URL-encoded sign into one pay string. It then calls PayTask.pay on a new thread, because
 * that call blocks. The raw result string goes back as a message with what = 1 to a Handler, which
 * wraps it in a PayResult and passes it to the listener. The listener is read when the message is
 * handled, so it can be set after pay2 starts, as long as that is before the result arrives.
 */
package com.app.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class AlipayHelper {

	public static interface PayResultListener {
		void onResult(PayResult result);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this helper, so the
	 * listener runs on that thread, normally the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);

				if (listener != null) {
					listener.onResult(payResult);
				}
				break;
			}
			default:
				break;
			}
		}
	};
	private PayResultListener listener;
	/**
	 * Stored so the worker thread can build its PayTask against the activity passed to the latest
	 * pay2 call.
	 */
	private Activity activity;

	public void setListener(PayResultListener listener) {
		this.listener = listener;
	}

	public void pay2(Map<String, String> params, Activity activity) {
		this.activity = activity;

		String orderInfo = params.get("orderInfo");
		String sign = params.get("sign");

		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// On failure the sign stays unencoded and is still used below.
			Log.e("YCY", e.getMessage(), e);
		}

		// For example, orderInfo "a=1" and encoded sign "x" give a=1&sign="x"&sign_type="RSA".
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\""
				+ "&" + "sign_type=\"RSA\"";

		// The payment call blocks, so it runs on a worker thread and posts its result to the handler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(AlipayHelper.this.activity);
				String result = alipay.pay(payInfo);

				android.os.Message msg = new android.os.Message();
				// Must match case 1 in the handler, or the result is silently dropped.
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}

		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
