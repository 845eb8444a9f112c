package com.obterix.zhongxue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obterix.zhongxue.activity.MainActivity;
import com.obterix.zhongxue.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on Robolectric, as a device would run it: the backend stand-in is up, Robolectric has created
 * AppContext; the launcher SplashActivity runs its 3 s and opens MainActivity, whose screen is printed.
 */
public class AppStart extends AppTestSupport {
    @Test
    public void start() throws Exception {
        // SplashActivity opens MainActivity after 3 s. Idling the looper for that long fires the
        // delayed start.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.listView);
        // The subject list is filled by background work, so the test waits for an adapter before
        // printing.
        waitFor(() -> list.getAdapter() != null);

        System.out.println("==== " + next.getComponent().getShortClassName() + " ====");
        System.out.println("标题：" + ((TextView) main.findViewById(R.id.titleText)).getText());
        System.out.println("学科：" + String.join("、", texts(list)));
    }
}
