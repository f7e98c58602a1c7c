/*
 * Lists, adds, changes, deletes and tests event forwarders and resets their statistics.
 */
package com.vmware.loginsight.api.providers.forwarding;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.BatchConfigResponse;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.List;

public class EventForwarderProvider {
    private static final EventForwarderProvider instance = new EventForwarderProvider();

    public static EventForwarderProvider getInstance() {
        return instance;
    }

    public List<EventForwarderRequest> getAll(boolean showDetails) throws ApiProvidersException {
        throw notImplemented();
    }

    public EventForwarderRequest getById(String forwarderId, boolean showDetails) throws ApiProvidersException {
        throw notImplemented();
    }

    public BatchConfigResponse addBatch(EventForwarderRequestBatch batch, RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public EventForwarderRequest add(EventForwarderRequest request, RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public EventForwarderRequest edit(String forwarderId, EventForwarderRequest request, RBACUser user)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public EventForwarderRequest replace(String forwarderId, EventForwarderRequest request, RBACUser user)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public BatchConfigResponse resetEventForwarderStats(EventForwarderResetRequest request, RBACUser user)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public void delete(String forwarderId, RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public void test(EventForwarderRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
