/*
 * Runs HTTP GET and form POST requests with Apache HttpClient, either blocking or through an
 * AsyncTask. The static get/post entry points rewrite the URL through JalbeLiaClient.buildUrl.
 * They make a fresh helper for each call and return a JsonResult whose error code is 0 on success
 * and -1 on any failure. The body text is copied in only on success. Every path stores the
 * response body in the helper's result field, which getResult reads afterwards. Connection timeout
 * is fixed at 5000 ms, and the socket timeout is given in seconds.
 */
package com.app.sdk.http;

import android.os.AsyncTask;
import android.util.Log;

import com.jalbelia.JsonResult;
import com.jalbelia.JalbeLiaClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {
	public static interface HttpCallback {
		void onError(Exception e);

		void onSuccess(int errCode);
	}

	private String result;
	/**
	 * Default socket timeout in seconds. It is shared by get/post, new instances and every
	 * AsyncRequest.
	 */
	private static int timeoutSeconds = 5;
	private int timeout = timeoutSeconds;

	public static <T> JsonResult<T> get(String url) {
		return getWithTimeout(url, timeoutSeconds);
	}

	public static <T> JsonResult<T> getWithTimeout(String url, int timeoutSeconds) {
		JsonResult<T> res = new JsonResult<T>();

		try {
			url = JalbeLiaClient.getInstance().buildUrl(url);
			Log.d("JalbeLia", url);
			HttpHelper httpHelper = new HttpHelper();
			// A separate helper per call keeps concurrent static calls from overwriting each
			// other's result field.
			httpHelper.timeout = timeoutSeconds;
			res.setErrCode(httpHelper.fetch(url));
			if (res.getErrCode() == 0) {
				// JSON is read only after fetch returns 0, so on failure the result holds just the
				// -1 code.
				res.setJsonString(httpHelper.getResult());
			}
		} catch (Exception e) {
			Log.e("JalbeLia", e.toString(), e);
			// Also catches failures from buildUrl or logging, which fetch itself would not see.
			res.setErrCode(-1);
		}
		return res;
	}

	public static <T> JsonResult<T> post(String url, Map<String, String> params) {
		return postWithTimeout(url, params, timeoutSeconds);
	}
	
	public static <T> JsonResult<T> postWithTimeout(String url, Map<String, String> params, int timeoutSeconds) {
		JsonResult<T> res = new JsonResult<T>();

		try {
			url = JalbeLiaClient.getInstance().buildUrl(url);
			Log.d("JalbeLia", url);
			HttpHelper httpHelper = new HttpHelper();
			httpHelper.timeout = timeoutSeconds;
			res.setErrCode(httpHelper.fetchPost(url, params));
			if (res.getErrCode() == 0) {
				res.setJsonString(httpHelper.getResult());
			}
		} catch (Exception e) {
			Log.e("JalbeLia", e.toString(), e);
			res.setErrCode(-1);
		}
		return res;
	}

	public String getResult() {
		return result;
	}

	/**
	 * Returns 0 and fills result on success, or -1 with result left as it was.
	 * BasicResponseHandler throws for status 300 or above, so a non-2xx reply counts as failure.
	 * With timeout 5, the socket timeout is 5 * 1000 = 5000 ms.
	 */
	public int fetch(String url) {
		int errCode = 0;
		HttpClient httpClient;
		try {
			httpClient = HttpClientFactory.create();
			httpClient.getParams().setIntParameter("http.connection.timeout",
					5000);
			httpClient.getParams().setIntParameter("http.socket.timeout",
					timeout * 1000);
			HttpGet httpGet = new HttpGet(url);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(httpGet, responseHandler);
		} catch (Exception e) {
			errCode = -1;
			e.printStackTrace();
		}
		return errCode;
	}
	
	/**
	 * The body lands in this helper's result field, so read getResult inside the callback. The URL
	 * is not passed through buildUrl here.
	 */
	public void getAsync(String url, HttpCallback callback) {
		AsyncRequest r = new AsyncRequest(this, callback);
		r.execute(new HttpGet(url));
	}

	/**
	 * Same rules as fetch. Each map entry becomes one UTF-8 form field, in keySet iteration order.
	 */
	public int fetchPost(String url, Map<String, String> params) {
		int errCode = 0;
		HttpClient httpClient;
		try {
			httpClient = HttpClientFactory.create();

			httpClient.getParams().setIntParameter("http.connection.timeout",
					5000);
			httpClient.getParams().setIntParameter("http.socket.timeout",
					timeout * 1000);
			HttpPost httpPost = new HttpPost(url);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (String key : params.keySet()) {
				nvps.add(new BasicNameValuePair(key, params.get(key)));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
			httpPost.setEntity(entity);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(httpPost, responseHandler);
		} catch (Exception e) {
			errCode = -1;
			e.printStackTrace();
		}
		return errCode;
	}
	
	public void postAsync(String url, Map<String, String> params, HttpCallback callback) {
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			nvps.add(new BasicNameValuePair(key, params.get(key)));
		}
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AsyncRequest r = new AsyncRequest(this, callback);
		r.execute(httpPost);
	}

	/**
	 * The request runs in doInBackground off the UI thread. onPostExecute then turns the stored
	 * error, or its absence, into exactly one callback.
	 */
	private class AsyncRequest extends AsyncTask<HttpRequestBase, Void, Integer> {
		private HttpCallback callback;
		private HttpHelper owner;
		private Exception error;

		public AsyncRequest(HttpHelper owner, HttpCallback callback) {
			this.owner = owner;
			this.callback = callback;
		}

		@Override
		protected Integer doInBackground(HttpRequestBase... reqs) {
			try {
				HttpClient httpClient = HttpClientFactory.create();
				httpClient.getParams().setIntParameter("http.connection.timeout", 5000);
				// The socket timeout comes from the static default, not from the owner's timeout
				// field.
				httpClient.getParams().setIntParameter("http.socket.timeout", timeoutSeconds * 1000);

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				owner.result = httpClient.execute(reqs[0], responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			}
			// Always 0, so onSuccess always receives 0; failure is signalled only through the
			// error field.
			return 0;
		}

		// 回调在UI线程执行
		@Override
		protected void onPostExecute(Integer errCode) {
			// With a null callback the request still runs and fills result, but nobody is told.
			if (callback != null) {
				if (error == null) {
					callback.onSuccess(errCode);
				} else {
					callback.onError(error);
				}
			}
		}
	}

}
