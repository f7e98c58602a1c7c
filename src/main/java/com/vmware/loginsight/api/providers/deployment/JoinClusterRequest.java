/*
 * Body of a request to join this node to an existing cluster.
 */
package com.vmware.loginsight.api.providers.deployment;

public class JoinClusterRequest {
    /** Host and API port of a node of the cluster (the master). */
    private String masterHost;
    private int masterPort;
    /** Join token issued by that cluster (deployment/token). */
    private String token;
    /** True to reach the master over HTTPS (its certificate must be in the truststore). */
    private boolean secure;

    public JoinClusterRequest() {
    }

    public String getMasterHost() {
        return masterHost;
    }

    public int getMasterPort() {
        return masterPort;
    }

    public String getToken() {
        return token;
    }

    public boolean isSecure() {
        return secure;
    }
}
