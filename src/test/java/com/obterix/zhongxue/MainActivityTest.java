/*
 * Robolectric tests of the main screen: the subject list and opening a subject, the double back
 * press to leave, and the left side menu. They also cover the version check, its update dialog,
 * and the two ways it fetches a release, through DownloadManager or in the browser. Tests that
 * change backend.version or other backend values put the old value back in a finally block, so
 * later tests see the defaults.
 */
package com.obterix.zhongxue;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbelia.JalbeLiaClient;
import com.obterix.zhongxue.activity.BrowserActivity;
import com.obterix.zhongxue.activity.CourseActivity;
import com.obterix.zhongxue.activity.FavoriteListActivity;
import com.obterix.zhongxue.activity.MainActivity;
import com.obterix.zhongxue.activity.NoteListActivity;
import com.obterix.zhongxue.activity.SettingsActivity;
import com.obterix.zhongxue.domain.Course;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestSupport {
    private MainActivity main;

    /**
     * Subjects load in the background, so the list has no adapter until they arrive.
     */
    private void openMain() throws Exception {
        main = start(MainActivity.class, null);
        final ListView list = (ListView) main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
    }

    @Test
    public void listsSubjectsAndOpensTheTappedOne() throws Exception {
        openMain();
        assertEquals("初中题库", ((TextView) main.findViewById(R.id.titleText)).getText().toString());
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals(Arrays.asList("数学", "语文", "英语"), texts(list));

        // Position 1 is the second subject, cz02.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cz02", ((Course) intent.getSerializableExtra("course")).getId());
    }

    @Test
    public void backMustBePressedTwiceToLeave() throws Exception {
        openMain();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The first full back press only shows the toast and leaves the activity running; the
        // second one finishes it.
        assertEquals("再按一次返回键退出。", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerApkVersionIsDownloadedThroughDownloadManager() throws Exception {
        openMain();
        // The update dialog appears once the version check answers, with the newer version name as
        // its message.
        waitFor(() -> "1.1.0".equals(dialogMessage()));
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        assertEquals("新版本已开始下载...", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The activity keeps the download id under downid in the download preferences; the request
        // with that id must point at the release URL.
        long id = main.getSharedPreferences("download", 0).getLong("downid", -1);
        assertEquals(backend.version.get("ReleaseUrl"), shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
    }

    @Test
    public void otherReleaseUrlOpensInBrowser() throws Exception {
        // With the release URL swapped for a web page, the positive button opens BrowserActivity
        // with it rather than starting a download.
        Object apk = backend.version.put("ReleaseUrl", "http://127.0.0.1/zhongxue/update.html");
        try {
            openMain();
            waitFor(() -> "1.1.0".equals(dialogMessage()));
        } finally {
            // Restored as soon as the dialog is showing, before the click.
            backend.version.put("ReleaseUrl", apk);
        }
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/zhongxue/update.html", intent.getStringExtra("url"));
    }

    @Test
    public void versionIsHandedOverOnTheUiThread() throws Exception {
        final Thread[] thread = new Thread[1];
        // The callback records which thread runs it, and the assertion requires the main looper's
        // thread.
        JalbeLiaClient.getInstance().checkVersion(info -> thread[0] = Thread.currentThread());
        waitFor(() -> thread[0] != null);
        assertSame(android.os.Looper.getMainLooper().getThread(), thread[0]);
    }

    @Test
    public void noDialogWhenNoNewerVersion() throws Exception {
        // A Code of 1 means the backend offers no newer version.
        Object code = backend.version.put("Code", 1);
        try {
            int checks = count("checkversion");
            openMain();
            // A growing request count shows the check reached the backend. The extra 300 ms gives
            // its answer time to come back before the dialog is checked.
            waitFor(() -> count("checkversion") > checks);
            Thread.sleep(300);
        } finally {
            backend.version.put("Code", code);
        }
        shadowOf(main.getMainLooper()).idle();
        // Compared against the version text rather than null, so another dialog that happens to
        // show doesn't fail the test.
        assertNotEquals("1.1.0", dialogMessage());
    }

    @Test
    public void sideMenuOpensNotesFavoritesAndSettings() throws Exception {
        openMain();
        main.findViewById(R.id.menuImage).performClick();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
        // Renders the slide so that isDrawerOpen sees the drawer fully open.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        Class<?>[] screens = { NoteListActivity.class, FavoriteListActivity.class, SettingsActivity.class };
        int[] items = { R.id.noteLayout, R.id.favoriteLayout, R.id.settingsLayout };
        // Each menu item must start its own screen, pairing items and screens by position.
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * How many times the backend recorded a request with this name.
     */
    private static int count(String name) {
        return java.util.Collections.frequency(backend.requests, name);
    }
}
