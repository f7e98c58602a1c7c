/*
 * Manages local users: listing, creating, updating, deleting and changing passwords.
 */
package com.vmware.loginsight.api.providers.rbac;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Each method runs inside db and answers 404 for an unknown user before changing anything; updates
 * and deletes are written to the audit log after they succeed.
 */
public class RBACUsersProvider extends RBACProvider {
    private static final RBACUsersProvider INSTANCE = new RBACUsersProvider();

    public static RBACUsersProvider getInstance() {
        return INSTANCE;
    }

    public Object createUser(RBACRequest.UpsertUserRequest request) throws ApiProvidersException {
        return db(() -> {
            // Checks run in order: required fields (400), role existence (404), then an existing
            // user of that name (409), so nothing is created unless all pass.
            required(request.userName, "userName");
            required(request.password, "password");
            Set<UUID> roleIds = request.roleIds == null ? Set.of() : request.roleIds;
            requireRoles(roleIds);
            if (dao.getUserByName(request.userName) != null) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.CONFLICT,
                        "User " + request.userName + " already exists");
            }
            // The value createUser returns is passed to getUserInfo, so the answer is the stored
            // user read back.
            return dao.getUserInfo(dao.createUser(request.userName, request.password, request.email, roleIds), false);
        });
    }

    /**
     * @param type the directory of the users ("" for all)
     */
    public Object getUsers(String type, boolean showDetails) throws ApiProvidersException {
        // Only the fetch runs inside db; the filter runs in memory, comparing types without case,
        // so "local" matches a user of type "LOCAL" and an empty type keeps everyone.
        return Map.of("users", db(() -> dao.getUsers(null, showDetails)).stream()
                .filter(user -> type.isEmpty() || type.equalsIgnoreCase(user.getType())).collect(Collectors.toList()));
    }

    public Object getUser(UUID userId, boolean showDetails) throws ApiProvidersException {
        return db(() -> found(dao.getUserInfo(userId, showDetails), "User", userId));
    }

    public void updatePassword(UUID userId, RBACRequest.UpdatePasswordRequest request) throws ApiProvidersException {
        db(() -> {
            // The password is checked before the lookup, so a request without a password answers
            // 400 even for an unknown user.
            required(request.password, "password");
            getUser(userId, false);
            dao.updateUser(userId, null, request.password, null);
            return null;
        });
    }

    public Object updateUser(UUID userId, RBACRequest.UpsertUserRequest request, RBACUser actingUser)
            throws ApiProvidersException {
        return db(() -> {
            getUser(userId, false);
            // Roles are checked only when the request lists them.
            if (request.roleIds != null) {
                requireRoles(request.roleIds);
            }
            dao.updateUser(userId, request.email, request.password, request.roleIds);
            auditLogger.logAudit("Updated user " + userId, actingUser);
            // The answer is the user read back after the update.
            return getUser(userId, false);
        });
    }

    public void deleteUser(UUID userId, RBACUser actingUser) throws ApiProvidersException {
        db(() -> {
            // The lookup answers 404 before deletion.
            getUser(userId, false);
            dao.deleteUser(userId);
            auditLogger.logAudit("Deleted user " + userId, actingUser);
            return null;
        });
    }
}
