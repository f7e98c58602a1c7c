/*
 * Body of a request to join this node to an existing cluster.
 */
package com.vmware.loginsight.api.providers.deployment;

public class JoinClusterRequest {

    public JoinClusterRequest() {
    }
}
