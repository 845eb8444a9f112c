/*
 * Checks sharing from the share sheets of the question detail and settings screens. WXAPIFactory
 * exposes an installed flag and a list of received requests; the flag is set back to true after
 * each test, so a test that turns WeChat off affects no other. share() clicks the button, runs the
 * main looper, picks the entry from the latest dialog and runs the looper again, so work posted by
 * the chosen action has happened before the assertions. Entries 0 and 1 go to WeChat friends and
 * moments, and entry 2 of the settings sheet goes to QQ.
 */
package com.obterix.zhongxue;

import android.app.Activity;
import android.content.Intent;

import com.obterix.zhongxue.activity.QuestionDetailActivity;
import com.obterix.zhongxue.activity.SettingsActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestSupport {
    @After
    public void wechatInstalledAgain() {
        WXAPIFactory.installed = true;
    }

    // Opens the share sheet from the screen's share button and picks an entry.
    static void share(Activity activity, int shareButton, int entry) {
        activity.findViewById(shareButton).performClick();
        // Running the looper lets the sheet show before an entry is picked from it.
        shadowOf(activity.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        shadowOf(activity.getMainLooper()).idle();
    }

    private static Activity openQuestion() {
        return start(QuestionDetailActivity.class, new Intent()
                .putExtra("questions", new android.os.Parcelable[] { question(1027, "cz01", "<p>如图，点 A 表示的数</p>") }).putExtra("index", 0));
    }

    @Test
    public void questionIsSharedToWechatFriendsAndMoments() {
        Activity activity = openQuestion();
        // The received list is shared by all tests, so counts are taken relative to its size
        // before.
        int before = WXAPIFactory.received.size();
        share(activity, R.id.shareImage, 0);
        share(activity, R.id.shareImage, 1);

        assertEquals(before + 2, WXAPIFactory.received.size());
        // The first request added is the friends share, the second the moments share.
        SendMessageToWX.Req friends = WXAPIFactory.received.get(before);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
        assertEquals("如图，点 A 表示的数", friends.message.description);
        assertEquals("http://m1.quizbank.example/chuzhong/share.aspx", friends.message.mediaObject.webpageUrl);
        // The request carries a thumbnail, not only text and a link.
        assertNotNull(friends.message.thumbData);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.received.get(before + 1).scene);
        assertEquals("wxfriends", activity.getSharedPreferences("sns", 0).getString("kind", null));
    }

    @Test
    public void withoutWechatTheUserIsTold() {
        WXAPIFactory.installed = false;
        share(openQuestion(), R.id.shareImage, 0);
        // Without WeChat nothing is sent and the user gets a toast.
        assertEquals("没有安装微信客户端。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appIsSharedToQqAndTheShareReportedToTheBackend() throws Exception {
        int before = backend.shares.size();
        share(start(SettingsActivity.class, null), R.id.shareLayout, 2);
        // The share is reported to the backend in the background, so the test waits for the new
        // entry.
        waitFor(() -> backend.shares.size() > before);
        Map<String, String> reported = backend.shares.get(before);
        assertEquals("qq", reported.get("kind"));
        assertEquals("shared", reported.get("userid"));
        assertEquals("1", reported.get("status"));
    }
}
