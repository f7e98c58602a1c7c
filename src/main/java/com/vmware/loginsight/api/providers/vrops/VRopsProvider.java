/*
 * Reads, writes and tests the operations-manager integration configuration.
 */
package com.vmware.loginsight.api.providers.vrops;

import com.vmware.loginsight.api.providers.ApiProvidersException;

public class VRopsProvider {
    private static final VRopsProvider instance = new VRopsProvider();

    public static VRopsProvider getInstance() {
        return instance;
    }

    /**
     * The current configuration, or null when none is set.
     */
    public VRopsResponse getVropsConfiguration() throws ApiProvidersException {
        throw notImplemented();
    }

    public VRopsConfigResponse addVropsConfiguration(VRopsRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public VRopsConfigResponse replaceVropsConfiguration(VRopsRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public VRopsConfigResponse updateVropsConfiguration(VRopsRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public void deleteVropsConfiguration() throws ApiProvidersException {
        throw notImplemented();
    }

    public VRopsConfigResponse testVRopsConnection(VRopsRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
