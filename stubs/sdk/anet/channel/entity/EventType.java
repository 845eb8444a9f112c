// Stand-in for Alibaba's network SDK (anet.channel.entity.EventType): what a session reports.
package anet.channel.entity;

public enum EventType {
    CONNECTED, CONNECT_FAIL, AUTH_SUCC, AUTH_FAIL, DISCONNECTED,
    PING_SEND, PIND_RECEIVE, DATA_SEND, DATA_RECEIVE
}
