/*
 * Manages local users: listing, creating, updating, deleting and changing passwords.
 */
package com.vmware.loginsight.api.providers.rbac;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.UUID;

public class RBACUsersProvider {
    private static final RBACUsersProvider INSTANCE = new RBACUsersProvider();

    public static RBACUsersProvider getInstance() {
        return INSTANCE;
    }

    public Object createUser(RBACRequest.UpsertUserRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object getUsers(String type, boolean showDetails) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object getUser(UUID userId, boolean showDetails) throws ApiProvidersException {
        throw notImplemented();
    }

    public void updatePassword(UUID userId, RBACRequest.UpdatePasswordRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public Object updateUser(UUID userId, RBACRequest.UpsertUserRequest request, RBACUser actingUser)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public void deleteUser(UUID userId, RBACUser actingUser) throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
