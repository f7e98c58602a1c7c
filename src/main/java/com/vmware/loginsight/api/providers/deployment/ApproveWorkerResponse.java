/*
 * Answer to a worker approval.
 */
package com.vmware.loginsight.api.providers.deployment;

public class ApproveWorkerResponse {

    public ApproveWorkerResponse() {
    }
}
