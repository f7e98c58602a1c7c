/*
 * Queries vCenter events and vMotion events stored as log events.
 */
package com.vmware.loginsight.api.providers.vsphere.vcevents;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vsphere.vcevents.models.LILogEventQueryParam;
import com.vmware.loginsight.api.providers.vsphere.vcevents.models.LIVMotionEventDto;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.concurrent.CompletableFuture;

public class VCEventsProvider {
    private static final VCEventsProvider INSTANCE = new VCEventsProvider();

    public static VCEventsProvider getInstance() {
        return INSTANCE;
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public CompletableFuture<JsonNode> getVCEventsWithCount(LILogEventQueryParam queryParam, RBACUser user)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public CompletableFuture<JsonNode> getVCEventsInventory(RBACUser user, Long startTime, Long endTime,
                                                            boolean categorizedEventsOnly) throws ApiProvidersException {
        throw notImplemented();
    }

    public CompletableFuture<JsonNode> getVMotionListWithCount(RBACUser user, LILogEventQueryParam queryParam)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public CompletableFuture<JsonNode> getVMotionEventsInventory(RBACUser user, Long startTime, Long endTime)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public CompletableFuture<JsonNode> getVMotionDetails(RBACUser user, LIVMotionEventDto event)
            throws ApiProvidersException {
        throw notImplemented();
    }
}
