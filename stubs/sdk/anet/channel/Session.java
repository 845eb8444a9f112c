// Stand-in for Alibaba's network SDK (anet.channel.Session): a connection to one ip and port.
package anet.channel;

import anet.channel.entity.ConnType;

public class Session {
    private String ip;
    private int port;
    private ConnType connType;

    public Session(String ip, int port, ConnType connType) {
        this.ip = ip;
        this.port = port;
        this.connType = connType;
    }

    public String j() {
        return ip;
    }

    public int k() {
        return port;
    }

    public ConnType l() {
        return connType;
    }
}
