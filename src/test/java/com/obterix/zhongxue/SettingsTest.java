/*
 * Covers the settings screen and the feedback, about and browser screens it leads to. Cache
 * clearing is checked by creating a "webview.db" database first and asserting that it is gone
 * afterwards, and each settings row by the activity it starts. send() opens a new feedback screen,
 * types the content and presses the action button, so every call works on its own activity. The
 * backend's feedbacks list shows what was submitted, and its down flag drives the failure case.
 */
package com.obterix.zhongxue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obterix.zhongxue.activity.AboutActivity;
import com.obterix.zhongxue.activity.BrowserActivity;
import com.obterix.zhongxue.activity.FeedbackActivity;
import com.obterix.zhongxue.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestSupport {
    @Test
    public void settingsClearCacheAndOpenFeedbackAndAbout() {
        SettingsActivity activity = start(SettingsActivity.class, null);
        // The database file is created so that its absence afterwards proves the cache clear
        // deleted it.
        activity.openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null).close();
        activity.findViewById(R.id.cacheLayout).performClick();
        assertEquals("缓存已清除。", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getDatabasePath("webview.db").exists());

        activity.findViewById(R.id.feedbackLayout).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.aboutLayout).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static FeedbackActivity send(String content) {
        FeedbackActivity activity = start(FeedbackActivity.class, null);
        ((EditText) activity.findViewById(R.id.contentEdit)).setText(content);
        activity.findViewById(R.id.actionButton).performClick();
        return activity;
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        // Empty content is refused with a dialog.
        send("");
        assertEquals("请输入内容。", dialogMessage());
        FeedbackActivity activity = send("希望增加物理题库");
        waitFor(() -> "已提交，感谢您的反馈".equals(dialogMessage()));
        // Only the last recorded feedback is checked, so earlier submissions by other tests don't
        // matter.
        assertEquals("希望增加物理题库", backend.feedbacks.get(backend.feedbacks.size() - 1).get("content"));
        // Confirming the success dialog closes the screen.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackFailureIsTold() throws Exception {
        backend.down = true;
        try {
            send("希望增加物理题库");
            waitFor(() -> "提交失败，请稍后再试。".equals(dialogMessage()));
        } finally {
            backend.down = false;
        }
    }

    @Test
    public void aboutAndBrowserShowTheirPages() {
        AboutActivity about = start(AboutActivity.class, null);
        // The about page is loaded as HTML data, not from a URL, and must contain the app name
        // text.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("初中题库APP"));

        // The browser takes its title and url from extras: it shows the title and loads the url
        // with loadUrl.
        BrowserActivity browser = start(BrowserActivity.class, new Intent().putExtra("title", "应用升级").putExtra("url", "http://127.0.0.1/update.html"));
        assertEquals("应用升级", ((TextView) browser.findViewById(R.id.titleText)).getText().toString());
        assertEquals("http://127.0.0.1/update.html", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
