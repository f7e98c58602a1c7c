/*
 * Adds and updates virtualization-manager integrations, answering with the stored result.
 */
package com.vmware.loginsight.api.v2.providers.vSphere;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vsphere.VSphereRequest;

public class VsphereProvider {
    private static final VsphereProvider instance = new VsphereProvider();

    public static VsphereProvider getInstance() {
        return instance;
    }

    public VsphereResponse addConfiguration(VSphereRequest request, boolean showDetails) throws ApiProvidersException {
        throw notImplemented();
    }

    public VsphereResponse updateConfiguration(VSphereRequest request, String identifier, boolean showDetails)
            throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
