// Stand-in for the QQ open SDK (com.tencent.tauth): an error reported to IUiListener.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
}
