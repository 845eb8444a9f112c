// Billing stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). It answers unpaid ("4000") in Alipay's
// result text; only a test's own call to answerWith can make it answer otherwise, such as paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String resultStatus = "4000";

	public PayTask(Activity activity) {
	}

	public static void answerWith(String status) {
		resultStatus = status;
	}

	public String pay(String payInfo) {
		boolean paid = "9000".equals(resultStatus);
		return "resultStatus={" + resultStatus + "};memo={" + (paid ? "" : "订单支付失败") + "};result={"
				+ (paid ? payInfo + "&success=\"true\"" : "") + "}";
	}
}
