/*
 * Opens a simple in-app browser: it loads the "url" intent extra into a WebView, shows the
 * optional "title" extra in the header, and closes when the back view is tapped.
 */
package com.obterix.zhongxue.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obterix.zhongxue.R;

public class BrowserActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		
		final TextView titleText = (TextView) findViewById(R.id.titleText);
		findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrowserActivity.this.finish();
			}
		});
		
		WebView webView = (WebView) findViewById(R.id.webView);
		// The launching intent must carry extras, since getExtras() is dereferenced directly;
		// MainActivity.startUpdate supplies both "title" and "url".
		String title = getIntent().getExtras().getString("title");
		// A null or empty title leaves the layout's default header text in place.
		if (title != null && !title.isEmpty()) {
			titleText.setText(title);
		}
		String url = getIntent().getExtras().getString("url");
		webView.loadUrl(url);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
