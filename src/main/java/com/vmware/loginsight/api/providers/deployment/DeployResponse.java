/*
 * Answer to a node that asked to join an existing cluster.
 */
package com.vmware.loginsight.api.providers.deployment;

public class DeployResponse {

    public DeployResponse() {
    }
}
