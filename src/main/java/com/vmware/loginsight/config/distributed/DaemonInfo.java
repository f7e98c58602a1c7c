/*
 * One node of the cluster as listed in DistributedConfig: its host, its daemon's port (0 when
 * unknown) and its token (node id).
 */
package com.vmware.loginsight.config.distributed;

public class DaemonInfo {
    private String host = "";
    private String token = "";
    private int port;

    public String getHost() {
        return host;
    }

    public String getToken() {
        return token;
    }

    public int getPort() {
        return port;
    }
}
