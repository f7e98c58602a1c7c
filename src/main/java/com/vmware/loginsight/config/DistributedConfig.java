/*
 * Settings section naming the nodes (daemons) of the cluster.
 */
package com.vmware.loginsight.config;

import com.vmware.loginsight.config.distributed.DaemonInfo;
import com.vmware.loginsight.config.distributed.DistributedConfigException;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cluster's nodes and finds one by token or the one on this machine. The local lookup
 * matches hosts against this machine's addresses and ports against the daemon address that
 * APIServiceController registers in ThriftStubsRegistry. Both lookups throw
 * DistributedConfigException instead of returning null.
 */
public class DistributedConfig implements IConfigSectionHandler {
    private List<DaemonInfo> daemons = new ArrayList<>();

    public List<DaemonInfo> getDaemons() {
        return daemons;
    }

    /**
     * Scans in list order and returns the first equal token, so of duplicate tokens only the first
     * node is ever found.
     */
    public DaemonInfo getDaemonForToken(String token) throws DistributedConfigException {
        for (DaemonInfo daemon : daemons) {
            if (daemon.getToken().equals(token)) {
                return daemon;
            }
        }
        throw new DistributedConfigException("No node with token " + token);
    }

    /**
     * The node whose host is an address of this machine; a single node with no host is this one.
     * Of several nodes on this machine, the one whose daemon port is this server's daemon's.
     */
    public DaemonInfo getDaemonForCurrentHost() throws DistributedConfigException {
        if (daemons.size() == 1 && daemons.get(0).getHost().isEmpty()) {
            return daemons.get(0);
        }
        InetSocketAddress own = ThriftStubsRegistry.getAddress(ServiceName.DAEMON_SERVICE);
        DaemonInfo local = null;
        for (DaemonInfo daemon : daemons) {
            if (isLocalHost(daemon.getHost())) {
                // With no registered daemon address the first local node wins; otherwise the port
                // must match, e.g. two local nodes on 9000 and 9001 with own port 9001 pick the
                // second.
                if (own == null || daemon.getPort() == own.getPort()) {
                    return daemon;
                }
                // The first local node with port 0 (unknown) is kept as the fallback when no port
                // matches.
                if (local == null && daemon.getPort() == 0) {
                    local = daemon;
                }
            }
        }
        if (local != null) {
            return local;
        }
        throw new DistributedConfigException("No node is configured for the current host");
    }

    private static boolean isLocalHost(String host) {
        // Needed because InetAddress.getByName resolves an empty name to the loopback address,
        // which would make an unset host look local.
        if (host.isEmpty()) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
