package com.obterix.zhongxue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obterix.zhongxue.backend.BackendStub;
import com.obterix.zhongxue.domain.Question;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started on the app's own server_host setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The path is relative to the working directory, so tests must run from the module
        // directory.
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), "UTF-8");
        // Takes the text of the server_host string up to the next tag.
        Matcher m = Pattern.compile("name=\"server_host\">([^<]+)<").matcher(strings);
        assertTrue(m.find());
        backend = BackendStub.start(m.group(1));
        // Each test class starts with the backend up. Tests that set it down restore it in
        // finally.
        backend.down = false;
    }

    // One process runs one app: the next app's crash handler must not chain to this one's.
    @After
    public void forgetCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    // Lets the background work a test started finish (AsyncTasks run one after another), so none of it reaches the next test.
    @After
    public void finishBackgroundWork() throws Exception {
        // Three rounds, because work posted to the UI thread by one task may start another task,
        // which the next round waits for.
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> done = new FutureTask<Void>(() -> null);
            // SERIAL_EXECUTOR runs tasks in order, so this marker finishes only after every task
            // queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            // Fails with a timeout after 30 s rather than hanging the run.
            done.get(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Lets the UI thread run until the condition holds, background work (HTTP, AsyncTask) going on meanwhile.
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 tries 25 ms apart, about 10 s, before failing.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    // Renders the frames of a drawer's slide (Robolectric draws none itself).
    protected static void settle(DrawerLayout drawer) {
        // Forty steps of 20 ms advance the looper 800 ms in all.
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    // Texts shown by a list, as its adapter renders them.
    protected static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            // A row is either a TextView or holds one with id itemText; rows with neither are
            // skipped.
            TextView t = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.itemText);
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was shown or the latest is closed. A missing message becomes the
        // text "null".
        return dialog == null || !dialog.isShowing() ? null : "" + shadowOf(dialog).getMessage();
    }

    protected static void clickDialog(int which) {
        // Throws if no dialog has been shown yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What a finished pull gesture does: the list refreshes from the side it was pulled.
    @SuppressWarnings("unchecked")
    protected static void pull(PullToRefreshBase<ListView> list, PullToRefreshBase.Mode from) throws Exception {
        // The mode is set first so the refresh treats that side as the one pulled.
        list.setMode(from);
        // The listener field is read by reflection; calling onRefresh stands in for the finished
        // gesture.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) field.get(list)).onRefresh(list);
    }

    protected static Question question(int id, String courseId, String content) {
        Question q = new Question();
        q.setId(id);
        q.setCourseId(courseId);
        q.setContent(content);
        // Answer and explanation carry the id, so tests can tell which question was stored.
        q.setAnswer("答案" + id);
        q.setExplain("解析" + id);
        return q;
    }

}
