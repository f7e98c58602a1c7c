/*
 * Reads and changes the VIDB authentication configuration and tests connections to the server.
 */
package com.vmware.loginsight.api.providers.vidb;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vidb.request.VIDBConfigRequest;
import com.vmware.loginsight.api.providers.vidb.request.VIDBRequest;
import com.vmware.loginsight.rbac.RBACUser;

public class VIDBProvider {
    private static final VIDBProvider INSTANCE = new VIDBProvider();

    public static VIDBProvider getInstance() {
        return INSTANCE;
    }

    public JsonNode getVIDBConfig() throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public JsonNode configure(VIDBConfigRequest request, RBACUser user) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    /**
     * The HTTP status the test answers with.
     */
    public int testConnection(VIDBRequest request, RBACUser user) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
