/*
 * Shows a string either as rendered HTML in a WebView or as plain text in a TextView, and each
 * setText call makes exactly one of the two inflated children visible.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obterix.zhongxue.R;
import com.obterix.zhongxue.util.StringUtils;

public class HtmlTextView extends FrameLayout {
    private WebView webView;
    private TextView textView;

    public HtmlTextView(Context context) {
        this(context, null);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View root = LayoutInflater.from(context).inflate(R.layout.view_htmltext, this);
        textView = (TextView) root.findViewById(R.id.textView);
        webView = (WebView) root.findViewById(R.id.webView);
        //WebSettings配置
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);//设置可以使用localStorage
        webView.getSettings().setDatabaseEnabled(true);//设置可使用数据库
    }

    public void setText(String text, String bookCode) {
        // Text that the helper recognises as containing HTML goes to the WebView, and all other
        // text is set as it is on the TextView.
        if (StringUtils.hasShortHtmlTag(text)) {
            textView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            // Relative resource paths in the HTML resolve against this base. bookCode must have at
            // least two characters because the first two are dropped, so "ab123" contributes
            // "123".
            String baseUrl = "http://images.example/k6tiku/" + bookCode.substring(2) + "/";
            webView.loadDataWithBaseURL(baseUrl, text, "text/html", "utf-8", "");
        } else {
            webView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);

            textView.setText(text);
        }
    }
}
