/*
 * Gives Thrift client stubs for the registered services (host and port from settings).
 */
package com.vmware.loginsight.web.thrift;

import com.vmware.loginsight.daemon.protocol.commands.DaemonCommands;
import com.vmware.loginsight.services.ServiceName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

public class ThriftStubsRegistry {
    private static final int TIMEOUT_MILLIS = 60000;

    private static final Map<ServiceName, InetSocketAddress> addresses = new ConcurrentHashMap<>();

    /**
     * Registers (or replaces) the host and port the service's stubs connect to.
     */
    public static void register(ServiceName service, String host, int port) {
        addresses.put(service, InetSocketAddress.createUnresolved(host, port));
    }

    /**
     * The host and port registered for the service, or null.
     */
    public static InetSocketAddress getAddress(ServiceName service) {
        return addresses.get(service);
    }

    /**
     * A client of the service, typed as the service's Iface; method names the call it is for.
     * Each call made on the stub opens its own connection, and closes it once answered.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getClientStub(ServiceName service, String method) throws TException {
        InetSocketAddress address = addresses.get(service);
        if (address == null) {
            throw new TException("No address is registered for " + service);
        }
        return (T) Proxy.newProxyInstance(DaemonCommands.Iface.class.getClassLoader(),
                new Class<?>[] {DaemonCommands.Iface.class}, (proxy, called, args) -> {
                    if (called.getDeclaringClass() == Object.class) {
                        return called.invoke(address, args);
                    }
                    try (TTransport transport = new TSocket(address.getHostString(), address.getPort(), TIMEOUT_MILLIS)) {
                        transport.open();
                        return called.invoke(new DaemonCommands.Client(new TBinaryProtocol(transport)), args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
