/*
 * Collects statistics for one host's session requests: counters, error text, strategies, and a
 * list of SessionLink entries, one per session attempt, each building a timed event trace. addLink
 * starts a link with its address and a START marker, recordEvent appends elapsed time and event
 * name, and toString renders everything for logging. reset logs, then clears the per-request
 * fields but keeps host, rawStrategys, requestStartTime and retryTimes. commitPolicy reports cost
 * time and retry count to AppMonitor and then resets those last two. The links list is locked on
 * itself in addLink and findLink; the scalar fields have no locking.
 */
package anet.channel.statist;

import anet.channel.Session;
import anet.channel.entity.ConnType;
import anet.channel.entity.EventType;
import anet.channel.strategy.IConnStrategy;
import anet.channel.util.ALog;

import com.alibaba.mtl.appmonitor.AppMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求过程的统计信息，包括cacheCount、waitCount、waitAndSuccess等
 *
 */
public final class SessionRequestStatist {
    public static String NO_STRATEGY_ERROR = "NO_STRATEGY";
    public static String NO_NET_ERROR = "NO_NET";
    public static String TIMEOUT_ERROR = "TIMEOUT";
    public long cacheCount;
    public long waitCount;
    public long waitAndSuccess;
    public long liveTime;
    public ArrayList<SessionLink> links = new ArrayList<SessionLink>();
    public String host;
    public String seq;
    public List<IConnStrategy> rawStrategys;
    public String emsg = "";
    public boolean strategySuccess = false;
    public long strategyRetryTimes = 0;
    public static String NO_NET_REASON = "NO_NET";
    public long requestStartTime;
    public long retryTimes = 1;

    /**
     * One connection attempt. msg grows as a dash-separated trace; for example, an event 35 ms
     * after addLink turns START into START-35- followed by the event name.
     */
    final class SessionLink {
        public Session session;
        public String msg = "";
        public String ip;
        public int port;
        public ConnType connType;
        public long startTime;

        public SessionLink(Session s) {
            this.session = s;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("link={");
            sb = sb.append("ip=" + ip).append(",");
            sb = sb.append("port=" + port).append(",");
            sb = sb.append("type=" + connType).append(",");
            sb = sb.append("msg=" + msg).append("}");
            return sb.toString();
        }
    }

    public SessionRequestStatist(String host) {
        this.host = host;
    }

    /**
     * Matches by reference identity, not equals, and returns the first matching link or null; if
     * the same session was added twice, only the earliest link receives events.
     */
    private SessionLink findLink(Session session) {
        synchronized (links) {
            for (int i = 0; i < links.size(); i++) {
                SessionLink link = links.get(i);
                if (link.session == session) {
                    return link;
                }
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("seq=").append(seq).append(",");
        sb.append("host=").append(host).append(",");
        sb.append("cacheCount=").append("" + cacheCount).append(",");
        sb.append("waitCount=").append("" + waitCount).append(",");
        sb.append("waitAndSuccess=").append(waitAndSuccess).append(",");
        sb.append("liveTime=").append(liveTime).append(",");
        sb.append("emsg=").append(emsg).append(",");
        sb.append("rawStrategys=").append(rawStrategys).append(",");
        sb.append("strategySuccess=").append(strategySuccess).append(",");
        sb.append("strategyRetryTimes=").append(strategyRetryTimes).append(",");
        sb.append("links=").append(links);

        return sb.toString();
    }

    public final void reset() {
        try {
            if (ALog.a(ALog.Level.D))
                ALog.a("", null, "SessionRequestStatist", this);

            boolean suc = strategySuccess;
            String[] detail = new String[]{toString()};

            // seq becomes an empty string rather than null, so toString after reset prints "seq="
            // with nothing after it.
            this.seq = "";
            links.clear();
            cacheCount = 0;
            waitCount = 0;
            waitAndSuccess = 0;
            liveTime = 0;
            links.clear();
            this.emsg = "";
            this.strategySuccess = false;
            this.strategyRetryTimes = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addLink(Session session) {
        SessionLink link = new SessionLink(session);
        link.ip = session.j();
        link.port = session.k();
        link.connType = session.l();
        link.msg = "START";
        link.startTime = System.currentTimeMillis();
        synchronized (links) {
            links.add(link);
        }
    }

    public final void recordEvent(Session session, EventType eventType) {
        // Ping and data traffic events return early, so they never lengthen a link's msg; only
        // other event types are appended.
        if (eventType == EventType.PING_SEND || eventType == EventType.PIND_RECEIVE || eventType == EventType.DATA_SEND || eventType == EventType.DATA_RECEIVE) {
            return;
        }
        SessionLink link = findLink(session);
        if (link != null) {
            // Elapsed milliseconds since addLink; events for sessions that were never added are
            // dropped without any log.
            link.msg += "-" + (System.currentTimeMillis() - link.startTime) + "-" + eventType;
        }
    }

    public final void commitPolicy(String errorCode, String ip, int recordSuccess) {
        // These two result codes only reset the timing state and skip the AppMonitor report
        // entirely.
        if (recordSuccess == -2601 || recordSuccess == -2613) {
            requestStartTime = 0;
            retryTimes = 1;
            return;
        }

        try {
            long costTime = 0;
            // If requestStartTime was never set, it is 0, and costTime stays 0 instead of becoming
            // the whole current epoch time.
            if (requestStartTime > 0)
                costTime = System.currentTimeMillis() - requestStartTime;
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("costTime", String.valueOf(costTime));
            extras.put("parallel", "false");
            extras.put("retryTimes", String.valueOf(retryTimes));
            // For AWCN_CONNECT_FAIL, recordSuccess is passed as its own argument; otherwise ip and
            // retryTimes are concatenated, so ip "host1" with retryTimes 2 becomes "host12".
            if ("AWCN_CONNECT_FAIL".equals(errorCode))
                AppMonitor.a.a("networkPrefer", "policy", ip, String.valueOf(recordSuccess), null);
            else
                AppMonitor.a.a("networkPrefer", "policy", ip + retryTimes);

            if (ALog.a(ALog.Level.D))
                ALog.a("commitOnePolicy" + errorCode + extras.toString(), this.seq, "host", ip);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so the timing state resets even when reporting throws; retryTimes returns
            // to its initial value of 1.
            requestStartTime = 0;
            retryTimes = 1;
        }
    }
}
