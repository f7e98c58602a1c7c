/*
 * Reads, changes and tests the VIDM authentication configuration and reports its state.
 */
package com.vmware.loginsight.api.providers.vidm;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;

public class VIDMProvider {
    private static final VIDMProvider INSTANCE = new VIDMProvider();

    public static VIDMProvider getInstance() {
        return INSTANCE;
    }

    public JsonNode getVIDMConfig() throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public void configure(VIDMConfigRequest request, RBACUser user) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public JsonNode getState() throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public void testConnection(VIDMConfigRequest request, RBACUser user) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
