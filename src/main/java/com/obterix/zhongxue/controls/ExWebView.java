/*
 * A WebView that, on its first loadDataWithBaseURL, turns on JavaScript, stops link navigation and
 * registers a JavaScript bridge. After each page finishes, it injects a script that makes every
 * img element call back into Java, which opens QuestionImageActivity with that image's URL. The
 * loaded flag makes this setup happen once per instance.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obterix.zhongxue.activity.QuestionImageActivity;

/**
 * 整合对WebView的处理：
 * 1. 拦截页面内的链接跳转
 * 2. 提供图片单击监听
 *
 */
public class ExWebView extends WebView {
    private boolean loaded;

    public ExWebView(Context context) {
        this(context, null);
    }

    public ExWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 拦截loadDataWithBaseURL
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        // Setup runs only on the first call; later calls just load the data.
        if (!loaded) {
            // 启用javascript
            getSettings().setJavaScriptEnabled(true);

            // 添加被javascript使用的对象
            addJavascriptInterface(new JsBridge(), "jsBridge");

            // 防止点击链接时，调用浏览器
            setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from following any link, so tapping a link
                    // does nothing.
                    return true;
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Runs after every finished page and gives each img already in the page an
                    // onclick that passes this.src to jsBridge.showImage; images added later get
                    // no handler.
                    injectImageClickScript();
                }
            });
            loaded = true;
        }

        // "" + data turns a null into the text "null", so the super call always receives a String.
        super.loadDataWithBaseURL(baseUrl, "" + data, mimeType, encoding, historyUrl);
    }

    // 注入图片单击事件
    private void injectImageClickScript() {
        // 注入javascript代码
        loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{     objs[i].onclick=function()  "
                + "{         window.jsBridge.showImage(this.src);      }  }"
                + "})()");
    }

    // WebView Javascript Bridge
    private class JsBridge {
        /**
         * The annotation exposes this method to page JavaScript as jsBridge.showImage; it passes
         * the URL to QuestionImageActivity as the extra "imageUrl".
         */
        @JavascriptInterface
        public void showImage(String url) {
            Intent intent = new Intent();
            intent.setClass(getContext(), QuestionImageActivity.class);
            intent.putExtra("imageUrl", url);
            getContext().startActivity(intent);
        }
    }
}
