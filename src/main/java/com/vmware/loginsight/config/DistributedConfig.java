/*
 * Settings section naming the nodes (daemons) of the cluster.
 */
package com.vmware.loginsight.config;

import com.vmware.loginsight.config.distributed.DaemonInfo;
import com.vmware.loginsight.config.distributed.DistributedConfigException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

public class DistributedConfig implements IConfigSectionHandler {
    private List<DaemonInfo> daemons = new ArrayList<>();

    public List<DaemonInfo> getDaemons() {
        return daemons;
    }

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
     */
    public DaemonInfo getDaemonForCurrentHost() throws DistributedConfigException {
        if (daemons.size() == 1 && daemons.get(0).getHost().isEmpty()) {
            return daemons.get(0);
        }
        for (DaemonInfo daemon : daemons) {
            if (isLocalHost(daemon.getHost())) {
                return daemon;
            }
        }
        throw new DistributedConfigException("No node is configured for the current host");
    }

    private static boolean isLocalHost(String host) {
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
