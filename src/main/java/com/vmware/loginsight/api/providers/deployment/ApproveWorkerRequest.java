/*
 * Body of a request to approve a worker node waiting to join this cluster.
 */
package com.vmware.loginsight.api.providers.deployment;

public class ApproveWorkerRequest {
    /** Host and daemon port the worker named when it applied for membership. */
    private String host;
    private int port;

    public ApproveWorkerRequest() {
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
