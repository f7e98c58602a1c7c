/*
 * Answer to a worker approval.
 */
package com.vmware.loginsight.api.providers.deployment;

public class ApproveWorkerResponse {
    /** The token (node id) given to the approved worker. */
    private String nodeToken;
    private int nodeCount;

    public ApproveWorkerResponse() {
    }

    public ApproveWorkerResponse(String nodeToken, int nodeCount) {
        this.nodeToken = nodeToken;
        this.nodeCount = nodeCount;
    }
}
