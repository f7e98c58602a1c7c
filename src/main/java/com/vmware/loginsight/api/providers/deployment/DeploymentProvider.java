/*
 * Bootstraps this node: standalone setup, joining a cluster, approving joining workers, join
 * tokens, and whether the node is still unbootstrapped.
 */
package com.vmware.loginsight.api.providers.deployment;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.config.MissingConfigurationException;

import java.util.Map;

public class DeploymentProvider {
    private static final DeploymentProvider instance = new DeploymentProvider();

    public static DeploymentProvider getInstance() {
        return instance;
    }

    /**
     * True while no DistributedConfig names this node (before bootstrap).
     */
    public boolean isUnknownInstance() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Creates the administrator with the Super Admin role and writes the DistributedConfig naming
     * this node alone.
     */
    public void setupStandalone(DeployMasterRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public DeployResponse joinExisting(JoinClusterRequest request, String authorization) throws ApiProvidersException {
        throw notImplemented();
    }

    public void waitUntilStarted() throws ApiProvidersException {
        throw notImplemented();
    }

    public ApproveWorkerResponse approveWorker(ApproveWorkerRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    /**
     * A token a new node presents to join this cluster: {"token": ...}.
     */
    public Map<String, String> getJoinToken() throws ApiProvidersException, MissingConfigurationException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
