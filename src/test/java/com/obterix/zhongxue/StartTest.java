/*
 * Checks app start-up: the application registers its device id with the backend and installs
 * CrashHandler as the default uncaught exception handler. The splash screen shows its image and
 * starts MainActivity only after three seconds of main-looper time, then finishes. The second test
 * calls the installed handler directly and expects one error report holding the exception's string
 * form.
 */
package com.obterix.zhongxue;

import android.widget.ImageView;

import com.jalbelia.CrashHandler;
import com.jalbelia.JalbeLiaClient;
import com.obterix.zhongxue.activity.MainActivity;
import com.obterix.zhongxue.activity.SplashActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestSupport {
    @Test
    public void appRegistersClientAndSplashOpensMainAfterThreeSeconds() throws Exception {
        waitFor(() -> backend.clients.containsKey(JalbeLiaClient.getInstance().getDeviceId()));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        SplashActivity splash = start(SplashActivity.class, null);
        ImageView image = (ImageView) splash.findViewById(R.id.splashImage);
        assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
        // After 2900 ms nothing has started; 100 ms more reaches 3000 ms and MainActivity starts.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void uncaughtExceptionIsReportedToBackend() throws Exception {
        int before = backend.errors.size();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("考试崩溃"));
        // No wait is used: the report must already be in the backend when the handler returns.
        assertEquals(before + 1, backend.errors.size());
        assertTrue(backend.errors.get(before).get("error").contains("java.lang.IllegalStateException: 考试崩溃"));
    }
}
