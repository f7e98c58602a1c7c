/*
 * Manages directory groups (by provider type, domain and name) and the roles their members get.
 */
package com.vmware.loginsight.api.providers.rbac;

import com.vmware.loginsight.api.providers.ApiProvidersException;

public class UserGroupsProvider {
    private static final UserGroupsProvider INSTANCE = new UserGroupsProvider();

    public static UserGroupsProvider getInstance() {
        return INSTANCE;
    }

    public Object getAllUserGroups() throws ApiProvidersException {
        throw notImplemented();
    }

    public Object getUserGroups(String type) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object getSpecificUserGroup(String type, String domain, String name) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object addUserGroup(RBACRequest.UpsertDirectoryGroupRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object updateUserGroup(RBACRequest.UpsertDirectoryGroupRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public void deleteUserGroup(String type, String domain, String name) throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
