/*
 * Manages roles: their users, capabilities and data sets.
 */
package com.vmware.loginsight.api.providers.rbac;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.UUID;

public class RBACRolesProvider {
    private static final RBACRolesProvider INSTANCE = new RBACRolesProvider();

    public static RBACRolesProvider getInstance() {
        return INSTANCE;
    }

    public Object getAllRoles() throws ApiProvidersException {
        throw notImplemented();
    }

    public Object getRole(UUID roleId) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object createRole(RBACRequest.UpsertRoleRequest request, RBACUser actingUser) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object updateRole(UUID roleId, RBACRequest.UpsertRoleRequest request, RBACUser actingUser)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public void deleteRole(UUID roleId, RBACUser actingUser) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object getUsers(UUID roleId) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object updateUsers(UUID roleId, RBACRequest.UpdateRoleUsersRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object getCapabilities(UUID roleId) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object setCapabilities(UUID roleId, RBACRequest.SetCapabilitiesRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object updateCapabilities(UUID roleId, RBACRequest.UpdateCapabilitiesRequest request)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public Object getDataSets(UUID roleId) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object setDataSets(UUID roleId, RBACRequest.SetDataSetsRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object updateDataSets(UUID roleId, RBACRequest.UpdateDataSetsRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
