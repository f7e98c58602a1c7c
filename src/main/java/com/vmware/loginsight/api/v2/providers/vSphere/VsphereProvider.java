/*
 * Adds and updates virtualization-manager integrations, answering with the stored result.
 */
package com.vmware.loginsight.api.v2.providers.vSphere;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vsphere.VSphereRequest;

/**
 * Wraps the older vSphere provider: each change is made there, and its response is passed back
 * without details unless they are asked for.
 */
public class VsphereProvider {
    private static final VsphereProvider instance = new VsphereProvider();
    /**
     * The older provider's singleton, taken once when this class loads.
     */
    private static final com.vmware.loginsight.api.providers.vsphere.VsphereProvider v1 =
            com.vmware.loginsight.api.providers.vsphere.VsphereProvider.getInstance();

    public static VsphereProvider getInstance() {
        return instance;
    }

    public VsphereResponse addConfiguration(VSphereRequest request, boolean showDetails) throws ApiProvidersException {
        VsphereResponse response = v1.add(request);
        // Without details, info, warning and hosts are cleared, so the info and warning getters
        // answer empty strings.
        return showDetails ? response : response.withDetails(null, null, null);
    }

    public VsphereResponse updateConfiguration(VSphereRequest request, String identifier, boolean showDetails)
            throws ApiProvidersException {
        // The identifier selects which stored configuration the older provider changes.
        VsphereResponse response = v1.update(request, identifier);
        return showDetails ? response : response.withDetails(null, null, null);
    }
}
