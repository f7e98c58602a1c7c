/*
 * Manages data sets: the event filters that limit what a role's users can see.
 */
package com.vmware.loginsight.api.providers.rbac;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.UUID;

public class RBACDataSetsProvider {
    private static final RBACDataSetsProvider INSTANCE = new RBACDataSetsProvider();

    public static RBACDataSetsProvider getInstance() {
        return INSTANCE;
    }

    public Object getAllDataSets() throws ApiProvidersException {
        throw notImplemented();
    }

    public Object getDataSet(UUID dataSetId) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object createDataSet(RBACRequest.UpsertDataSetRequest request, RBACUser actingUser)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public Object updateDataSet(UUID dataSetId, RBACRequest.UpsertDataSetRequest request, RBACUser actingUser)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public void deleteDataSet(UUID dataSetId, RBACUser actingUser) throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
