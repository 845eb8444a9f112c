/*
 * Robolectric tests of the heartbeat scheduling and its receiver, the session request statistics
 * text and its policy commits to AppMonitor, and a number parser. The heartbeat test fires the
 * real scheduled alarm through Robolectric's shadow alarm manager. It reads the pings count
 * exposed by f.a() before and after, comparing by difference.
 */
package anet.channel;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.mtl.appmonitor.AppMonitor;

import anet.channel.entity.ConnType;
import anet.channel.entity.EventType;
import anet.channel.heartbeat.HeartbeatManager;
import anet.channel.statist.SessionRequestStatist;

import com.obterix.zhongxue.AppTestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SdkTest extends AppTestSupport {
    @Test
    public void heartbeatIsScheduledAndItsReceiverPingsOnTheAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HeartbeatManager manager = HeartbeatManager.getInstance(app);
        assertEquals(20, manager.getHeartbeatInterval());
        // Robolectric's clock stays still unless the looper is advanced, so the alarm must trigger
        // exactly 20000 ms after this reading.
        long now = SystemClock.elapsedRealtime();
        manager.scheduleHeartbeat(20000);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(now + 20000, alarm.getTriggerAtMs());
        // Kept so that copies of it can be sent to the receiver with other commands below.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();

        // A baseline, because the assertion compares a difference and pings from earlier work
        // don't matter.
        int pings = f.a().pings;
        alarm.operation.send();
        // Delivers the broadcast sent by the pending intent before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pings + 1, f.a().pings);
        // Neither a command-2 intent for the heartbeat action nor a command-1 intent with an
        // unrelated action may add a ping, as the assertion after them requires.
        new HeartbeatManager.Receiver().onReceive(app, new Intent(intent).putExtra("command", 2));
        new HeartbeatManager.Receiver().onReceive(app, new Intent("other").putExtra("command", 1));
        assertEquals(pings + 1, f.a().pings);
    }

    @Test
    public void statistRecordsLinksAndTheirEvents() {
        SessionRequestStatist statist = new SessionRequestStatist("api.example");
        Session session = new Session("10.0.0.8", 443, ConnType.HTTPS);
        statist.addLink(session);
        statist.recordEvent(session, EventType.PING_SEND);
        statist.recordEvent(session, EventType.CONNECTED);
        // This session was never passed to addLink, so its failure adds no link to the text.
        statist.recordEvent(new Session("10.0.0.9", 80, ConnType.HTTP), EventType.CONNECT_FAIL);

        String text = statist.toString();
        assertTrue(text, text.startsWith("seq=null,host=api.example,cacheCount=0,"));
        // Only the added link appears. Its message is expected to be START, a number, then
        // CONNECTED; the PING_SEND event doesn't show in it.
        assertTrue(text, text.matches(".*links=\\[link=\\{ip=10\\.0\\.0\\.8,port=443,type=HTTPS,msg=START-\\d+-CONNECTED\\}\\]"));
        statist.reset();
        assertTrue(statist.links.isEmpty());
        assertEquals("", statist.emsg);
    }

    @Test
    public void statistCommitsPoliciesToAppMonitor() {
        SessionRequestStatist statist = new SessionRequestStatist("api.example");
        // Counted relative to the current size because the committed list is static and outlives
        // each test.
        int before = AppMonitor.a.committed.size();
        statist.retryTimes = 2;
        statist.commitPolicy("AWCN_CONNECT_FAIL", "10.0.0.8", -1);
        statist.commitPolicy("", "10.0.0.8", 1);
        statist.commitPolicy("", "10.0.0.8", -2601);
        // Of the three calls only two commit: the failure with -1 and the success with 1. The call
        // with -2601 adds nothing.
        assertEquals(before + 2, AppMonitor.a.committed.size());
        assertEquals("networkPrefer/policy fail 10.0.0.8 -1 null", AppMonitor.a.committed.get(before));
        // The success entry runs the IP and the code 1 together with no separator.
        assertEquals("networkPrefer/policy success 10.0.0.81", AppMonitor.a.committed.get(before + 1));
        // Starting from 2, the commits above leave retryTimes at 1.
        assertEquals(1, statist.retryTimes);
    }

    @Test
    public void monitorNumbersParseOrAreZero() {
        // Expects the integer for a numeric string, and 0 rather than an exception for mixed,
        // empty or null input.
        assertEquals(42, com.alibaba.mtl.appmonitor.b.a.a("42"));
        assertEquals(0, com.alibaba.mtl.appmonitor.b.a.a("4x"));
        assertEquals(0, com.alibaba.mtl.appmonitor.b.a.a(""));
        assertEquals(0, com.alibaba.mtl.appmonitor.b.a.a(null));
    }
}
