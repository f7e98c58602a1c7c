/*
 * Lists, reads, creates, updates and deletes shared dashboard URLs (short names for dashboard URLs).
 */
package com.vmware.loginsight.api.providers.sharedDashboard;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;

public class SharedDashboardUrlProvider {
    private static final SharedDashboardUrlProvider INSTANCE = new SharedDashboardUrlProvider();

    public static SharedDashboardUrlProvider getInstance() {
        return INSTANCE;
    }

    public JsonNode getAllByUser(RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public JsonNode getAllSharedDashboardUrls() throws ApiProvidersException {
        throw notImplemented();
    }

    public JsonNode getSharedDashboardUrl(String shortName) throws ApiProvidersException {
        throw notImplemented();
    }

    public void deleteSharedDashboardUrl(String shortName, RBACUser executor) throws ApiProvidersException {
        throw notImplemented();
    }

    public JsonNode createSharedDashboardUrl(SharedDashboardUrlRequest request, RBACUser executor)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public JsonNode updateSharedDashboardUrl(String shortName, SharedDashboardUrlRequest request, RBACUser executor)
            throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
