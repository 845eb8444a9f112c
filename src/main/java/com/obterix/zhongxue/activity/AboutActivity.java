/*
 * Displays a fixed block of HTML text about the app, with a mail link and a website link, in a
 * WebView when the screen is created.
 */
package com.obterix.zhongxue.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.obterix.zhongxue.R;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        WebView webView = (WebView) findViewById(R.id.webView);
        // The markup is assembled from string pieces and held only in memory, so the page needs no
        // network fetch to render its text.
        String html = "<div>初中题库APP是由<strong>Quizhub.example</strong>（测验中心）针对初中学生开发的一款APP，覆盖初中所有学科，目前已有150多万道试题，5万多张模拟试卷，并且在持续增加中。<div>"
                + "<div>如在使用中有任何问题可通过应用内反馈功能发给我们，"
                + "或发邮件到<a href=\"mailto:service@quizhub.example\">service@quizhub.example</a></div>"
                + "<div>更多内容请访问<a href=\"http://www.quizhub.example/\">Quizhub.example</a></div>";
        // The text is passed as data with the "utf-8" encoding argument, which the WebView needs
        // in order to decode the Chinese text correctly.
        webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
	}
}
