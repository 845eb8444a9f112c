// Stand-in for Alibaba's network SDK (anet.channel.entity.ConnType): the protocol of a session.
package anet.channel.entity;

public enum ConnType {
    HTTP, HTTPS, SPDY
}
