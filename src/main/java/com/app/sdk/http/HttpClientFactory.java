package com.app.sdk.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientFactory {
	public static HttpClient create() {
		return new DefaultHttpClient();
	}
}
