/*
 * Singleton client for a remote service. init derives a stable device id, gathers app and device
 * details, registers the client and installs the crash handler. Every request URL comes from
 * buildUrl, which appends exam, device, version and platform parameters plus a digest signature
 * computed with the app key. Responses are JSON with ErrCode and Data, and results reach callers
 * through listener interfaces via callbacks passed to HttpHelper. On an uncaught exception, a
 * helper thread posts the stack trace and shows a toast while the crashing thread waits six
 * seconds.
 */
package com.jalbelia;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.app.sdk.http.HttpHelper;
import com.jalbelia.util.DigestUtil;

public class JalbeLiaClient {
	public interface ConfigListener {
		void onConfig(int clientId, Object data);
	}
	
	public interface VersionListener {
		void onVersion(VersionInfo version);
	}
	
	public interface SnsListener {
		void onSnsShared(String plat, String result, String msg, int awardType);
	}
	
	public interface ExceptionHandler {
		boolean handleException(Thread thread, Throwable ex);
	}
	
	/**
	 * Created eagerly, but every field stays unset until init runs; init must come first because
	 * registerClient dereferences displayMetrics, which is set there.
	 */
	private static JalbeLiaClient instance = new JalbeLiaClient();
	private Context context;
	private String serverUrl;
	private String appKey;
	private String deviceId;
	private int clientId;
	private int examId;
	private Object config;
	private int versionCode;
    private String versionName;
    private String osVersion;
    private String brand;
    private String model;
    private String cpuAbi;
    private String manufacturer;
    private DisplayMetrics displayMetrics;
    
	private CrashHandler crashHandler;
	private ConfigListener configListener;
	private SnsListener snsListener;
	private ExceptionHandler errorHandler;
	
	private JalbeLiaClient() {
	}
	
	public static JalbeLiaClient getInstance() {
		return instance;
	}
	
	public void init(Context context, String host, String appKey, int examId) {
		this.context = context;
		serverUrl = String.format("https://%s/request", host);
		this.appKey = appKey;
		this.examId = examId;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty string means no id is stored yet; otherwise the saved digest is reused so the
        // id stays the same across launches.
        deviceId = prefs.getString("jalbeliaDeviceId", "");
        if (deviceId.equals("")) {
        	String devid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The Android ID is passed through DigestUtil before being stored and sent in URLs.
            deviceId = DigestUtil.digest(devid);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("jalbeliaDeviceId", deviceId);
            edit.commit();
        }
        // Only NameNotFoundException is caught; if the package lookup fails, the rest of this
        // block is skipped and displayMetrics stays null.
        try {
			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
			osVersion = Build.VERSION.RELEASE;
			brand = Build.BRAND;
			cpuAbi = Build.CPU_ABI;
			manufacturer = Build.MANUFACTURER;
			model = Build.MODEL;
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
			displayMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(displayMetrics);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Registration is requested before the crash handler is installed.
		registerClient();
		crashHandler = new CrashHandler();
		crashHandler.init(context);
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	
	public String getVersionName() {
		return versionName;
	}
	
	public String getOsVersion() {
		return osVersion;
	}
	
	public void registerClient() {
		Map<String, String> postData = new HashMap<String, String>();
    	postData.put("platform", "android");
    	postData.put("widthpixels", "" + displayMetrics.widthPixels);
    	postData.put("heightpixels", "" + displayMetrics.heightPixels);
    	postData.put("buildbrand", brand);
    	postData.put("buildcpu", cpuAbi);
    	postData.put("buildmodel", model);
    	postData.put("buildmanufact", manufacturer);
    	String url = buildUrl("registerclient");
    	Log.i("JalbeLia", url);
    	final HttpHelper client = new HttpHelper();
        client.postAsync(url, postData, new HttpHelper.HttpCallback() {
    		@Override
    		public void onSuccess(int code) {
    			// clientId and config change only when ErrCode is 0; any other code or a parse
    			// error leaves the previous values and skips the listener.
    			String json = client.getResult();
    			try {
    				JSONObject response = new JSONObject(json);
    				if (response.getInt("ErrCode") == 0) {
    					JSONObject data = response.getJSONObject("Data");
    					clientId = data.getInt("ClientId");
    					config = data.get("Config");
    					if (configListener != null) {
    						configListener.onConfig(clientId, config);
    					}
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		@Override
    		public void onError(Exception e) {
    			e.printStackTrace();
    		}
    	});
	}
	
	public void checkVersion(final VersionListener listener) {
	    String url = buildUrl("checkversion");
	    Log.i("JalbeLia", url);
	    final HttpHelper client = new HttpHelper();
        client.getAsync(url, new HttpHelper.HttpCallback() {
    		@Override
    		public void onSuccess(int code) {
    			String json = client.getResult();
    			try {
    				JSONObject response = new JSONObject(json);
    				// The listener fires only when ErrCode is 0 and all three strings exist,
    				// because getString throws on a missing key and the catch swallows it.
    				if (response.getInt("ErrCode") == 0) {
    					JSONObject data = response.getJSONObject("Data");
    					VersionInfo version = new VersionInfo();
    					version.setVersion(data.getString("Version"));
    					version.setDescription(data.getString("Description"));
    					version.setReleaseUrl(data.getString("ReleaseUrl"));
    					if (listener != null) {
    						listener.onVersion(version);
    					}
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		@Override
    		public void onError(Exception e) {
    			e.printStackTrace();
    		}
    	});
	}
	
	public void reportSns(String plat, String result, String msg, int awardType) {
	    // Each value is URI-encoded. The path already contains '?', so buildUrl adds its own
	    // parameters with '&'. The request has no callback, and the listener is notified right
	    // away without waiting for the server.
	    String url = buildUrl(String.format("snsshared?kind=%s&data=%s&userid=%s&status=%d",
	    	Uri.encode(plat), Uri.encode(result), Uri.encode(msg), awardType));
	    Log.i("JalbeLia", url);
	    final HttpHelper client = new HttpHelper();
	    client.getAsync(url, null);
	    if (snsListener != null) {
			snsListener.onSnsShared(plat, result, msg, awardType);
		}
	}
	
	public boolean handleException(Thread thread, Throwable ex) {
		// The report, the toast and the six-second wait all happen before errorHandler is asked;
		// with no errorHandler the result is false, so CrashHandler forwards to the previous
		// default handler.
		showCrashDialog(thread, ex);
		return errorHandler != null ? errorHandler.handleException(thread, ex) : false; 
	}
	
	private void showCrashDialog(Thread thread, Throwable ex) {
		Log.e("JalbeLia", ex.toString());
		final Throwable errException = ex;
		// Toast needs a thread with a Looper, so this worker prepares one, reports, shows the
		// toast, then loops to keep the thread alive while the toast displays.
		new Thread() {
			@Override
            public void run() {
				Looper.prepare();
				reportError(errException, false);
				Toast.makeText(context, "很抱歉，程序出现异常，即将退出。", Toast.LENGTH_LONG).show();
				Looper.loop();
            }
        }.start();
		try {
			// Holds the crashing thread so the report and toast can run before the exception goes
			// on to the default handler; an interrupt ends the wait early.
			Thread.sleep(6000);
		} catch (InterruptedException ie) {
        }
	}

	public void downloadApk(String url) {
		DownloadManager downloader = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri u = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(u);
		// The file name is everything after the last slash; for example, ".../app-1.2.apk" is
		// saved as "app-1.2.apk".
		request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, url.substring(url.lastIndexOf("/") + 1));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setMimeType("application/vnd.android.package-archive");
		request.allowScanningByMediaScanner();
		request.setVisibleInDownloadsUi(true);
		long id = downloader.enqueue(request);
		// Each call overwrites the id saved under "downid" in the "download" preferences, so only
		// the latest download is remembered.
		context.getSharedPreferences("download", Context.MODE_PRIVATE).edit().putLong("downid", id).commit();
	}
	
	private String sign(String url) {
	    // Signs only the endpoint path and query, joined to appKey with '&'; serverUrl is not part
	    // of the signed text.
	    return DigestUtil.digest(String.format("%s&%s", url, appKey));
	}
	
	public String buildUrl(String uri) {
		// For example, "checkversion" becomes
		// "checkversion?examid=3&devid=D&appv=10&sysv=9&platform=android", and the result is
		// serverUrl + "/" + that + "&chknum=" + sign(that).
		int p = uri.indexOf("?");
	    String url = String.format("%s%sexamid=%d&devid=%s&appv=%d&sysv=%s&platform=android",
	    		uri, (p >= 0 ? "&" : "?"), examId, deviceId, versionCode, osVersion);
	    return String.format("%s/%s&chknum=%s", serverUrl, url, sign(url));
	}
	
	private void reportError(Throwable ex, boolean isForeground) {
		Log.e("JalbeLia", ex.toString());
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			Throwable cause = ex.getCause();
			// Each cause in the chain is printed in turn until getCause returns null.
			while (cause != null) {
				cause.printStackTrace(pw);
				cause = cause.getCause();
			}
			pw.close();
			String errstr = sw.toString();
			String url = buildUrl("reporterror");
			Log.i("JalbeLia", url);
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("error", errstr);
			HttpHelper client = new HttpHelper();
			// The crash path passes false, so it uses fetchPost instead of postAsync.
			if (isForeground) {
				client.postAsync(url, postData, null);
			} else {
				client.fetchPost(url, postData);
			}
		} catch (Exception e) {
			Log.e("JalbeLia", e.getMessage(), e);
		}
	}
}
