/*
 * Builds a DefaultHttpClient whose scheme registry maps https on port 443 to the library's default
 * SSL socket factory, and returns a new client on each call.
 */
package com.app.sdk.http;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientFactory {
	public static HttpClient create() {
		DefaultHttpClient client = new DefaultHttpClient();
		// 系统自带的SSLSocketFactory是旧式的SocketFactory，按旧式注册https
		client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return client;
	}
}
