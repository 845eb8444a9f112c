/*
 * Parses payment result text by splitting on ";" and keeping, from the resultStatus and result
 * parts, the text between the first "{" and the last "}". For example, "resultStatus={9000}"
 * yields "9000"; memo and unknown parts are ignored.
 */
package com.app.pay;

/**
 * 支付宝返回的结果：resultStatus={…};memo={…};result={…}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = valueOf(part);
			} else if (part.startsWith("result=")) {
				result = valueOf(part);
			}
		}
	}

	private static String valueOf(String part) {
		return part.substring(part.indexOf("{") + 1, part.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
