/*
 * Support bundle manifests: the ids of the bundles this node can produce.
 */
package com.vmware.loginsight.api.providers.support;

import com.vmware.loginsight.api.providers.ApiProvidersException;

import java.util.List;

public class SupportBundleProvider {
    private static final SupportBundleProvider instance = new SupportBundleProvider();

    public static SupportBundleProvider getInstance() {
        return instance;
    }

    public List<String> getVMSupportManifests() throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
