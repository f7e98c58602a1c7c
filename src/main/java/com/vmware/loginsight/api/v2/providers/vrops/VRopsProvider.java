/*
 * Writes the operations-manager integration configuration, answering with the stored result.
 */
package com.vmware.loginsight.api.v2.providers.vrops;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vrops.VRopsRequest;

public class VRopsProvider {
    private static final VRopsProvider instance = new VRopsProvider();

    public static VRopsProvider getInstance() {
        return instance;
    }

    public VRopsResponse addVropsConfiguration(VRopsRequest request, boolean showDetails) throws ApiProvidersException {
        throw notImplemented();
    }

    public VRopsResponse replaceVropsConfiguration(VRopsRequest request, boolean showDetails) throws ApiProvidersException {
        throw notImplemented();
    }

    public VRopsResponse updateVropsConfiguration(VRopsRequest request, boolean showDetails) throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
