/*
 * Reads and edits the configured limits.
 */
package com.vmware.loginsight.api.providers.limits;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.List;

public class LimitsProvider {
    private static final LimitsProvider instance = new LimitsProvider();

    public static LimitsProvider getInstance() {
        return instance;
    }

    public List<LimitsRequestResponse> getAll() throws ApiProvidersException {
        throw notImplemented();
    }

    public LimitsRequestResponse getConfigByName(String limitName) throws ApiProvidersException {
        throw notImplemented();
    }

    public LimitsConfigResponse edit(LimitsRequestResponse request, String limitName, RBACUser user)
            throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
