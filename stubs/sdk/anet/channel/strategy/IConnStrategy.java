// Stand-in for Alibaba's network SDK (anet.channel.strategy.IConnStrategy): a way to connect to a host.
package anet.channel.strategy;

public interface IConnStrategy {
}
