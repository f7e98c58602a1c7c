/*
 * Answer to a node that asked to join an existing cluster.
 */
package com.vmware.loginsight.api.providers.deployment;

public class DeployResponse {
    /** The token (node id) the cluster gave this node. */
    private String nodeToken;
    /** How many nodes the cluster has with this one. */
    private int nodeCount;

    public DeployResponse() {
    }

    public DeployResponse(String nodeToken, int nodeCount) {
        this.nodeToken = nodeToken;
        this.nodeCount = nodeCount;
    }
}
