/*
 * Writes the operations-manager integration configuration, answering with the stored result.
 */
package com.vmware.loginsight.api.v2.providers.vrops;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vrops.VRopsConfigResponse;
import com.vmware.loginsight.api.providers.vrops.VRopsRequest;

/**
 * Wraps the older operations-manager provider: each change is made there, and the answer is then
 * built from the configuration as stored afterwards.
 */
public class VRopsProvider {
    private static final VRopsProvider instance = new VRopsProvider();
    private static final com.vmware.loginsight.api.providers.vrops.VRopsProvider v1 =
            com.vmware.loginsight.api.providers.vrops.VRopsProvider.getInstance();

    public static VRopsProvider getInstance() {
        return instance;
    }

    public VRopsResponse addVropsConfiguration(VRopsRequest request, boolean showDetails) throws ApiProvidersException {
        // Add, replace and update differ only in which older call they make; all three answer
        // through the answer method.
        return answer(v1.addVropsConfiguration(request), showDetails);
    }

    public VRopsResponse replaceVropsConfiguration(VRopsRequest request, boolean showDetails) throws ApiProvidersException {
        return answer(v1.replaceVropsConfiguration(request), showDetails);
    }

    public VRopsResponse updateVropsConfiguration(VRopsRequest request, boolean showDetails) throws ApiProvidersException {
        return answer(v1.updateVropsConfiguration(request), showDetails);
    }

    private static VRopsResponse answer(VRopsConfigResponse details, boolean showDetails) throws ApiProvidersException {
        // Reading the stored configuration after the change makes the answer show what was kept,
        // not what was sent; info and warning are passed only when details are asked for and
        // otherwise stay null.
        return new VRopsResponse(v1.getStoredConfiguration(), showDetails ? details : null);
    }
}
