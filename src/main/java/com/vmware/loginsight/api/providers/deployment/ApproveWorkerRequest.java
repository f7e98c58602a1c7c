/*
 * Body of a request to approve a worker node waiting to join this cluster.
 */
package com.vmware.loginsight.api.providers.deployment;

public class ApproveWorkerRequest {

    public ApproveWorkerRequest() {
    }
}
