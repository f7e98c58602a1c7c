/*
 * Reads, saves and tests the Active Directory authentication configuration.
 */
package com.vmware.loginsight.api.providers.ad;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;

public class ADProvider {
    private static final ADProvider INSTANCE = new ADProvider();

    public static ADProvider getInstance() {
        return INSTANCE;
    }

    public JsonNode getADAuthenticationConfig() throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public void saveADAuthenticationConfig(ADConfigRequest request, RBACUser user) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public void testADAuthenticationConfig(ADConfigRequest request, RBACUser user) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
