/*
 * Builds usage reports.
 */
package com.vmware.loginsight.api.v2.providers.usagereports;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;

public class UsageReportsProvider {
    private static final UsageReportsProvider INSTANCE = new UsageReportsProvider();

    public static UsageReportsProvider getInstance() {
        return INSTANCE;
    }

    public JsonNode getUsage(RBACUser user, UsageReportsRequest request) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
