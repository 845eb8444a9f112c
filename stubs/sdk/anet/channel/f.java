// Stand-in for Alibaba's network SDK (anet.channel.f, its session centre), which no registry serves.
// It holds no live sessions: a ping is counted, for HeartbeatManager's receiver to drive.
package anet.channel;

import anet.channel.util.ALog;

public class f {
    private static final f instance = new f();
    public int pings;

    public static f a() {
        return instance;
    }

    public synchronized void onPing() {
        pings++;
        ALog.a("ping sessions", null, "count", pings);
    }
}
