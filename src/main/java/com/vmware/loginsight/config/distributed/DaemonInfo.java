/*
 * One node of the cluster as listed in DistributedConfig: its host and its token (node id).
 */
package com.vmware.loginsight.config.distributed;

public class DaemonInfo {
    private String host = "";
    private String token = "";

    public String getHost() {
        return host;
    }

    public String getToken() {
        return token;
    }
}
