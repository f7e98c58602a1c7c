/*
 * Manages directory groups (by provider type, domain and name) and the roles their members get.
 */
package com.vmware.loginsight.api.providers.rbac;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.rbac.RBACDirectoryGroup;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Groups are addressed by provider, domain and name; adds and updates check every role id before
 * storing and answer the stored group read back.
 */
public class UserGroupsProvider extends RBACProvider {
    private static final UserGroupsProvider INSTANCE = new UserGroupsProvider();

    public static UserGroupsProvider getInstance() {
        return INSTANCE;
    }

    public Object getAllUserGroups() throws ApiProvidersException {
        // Passes null as the type, where getUserGroups passes the caller's type.
        return Map.of("userGroups", db(() -> dao.getDirectoryGroups(null)));
    }

    public Object getUserGroups(String type) throws ApiProvidersException {
        return Map.of("userGroups", db(() -> dao.getDirectoryGroups(type)));
    }

    public Object getSpecificUserGroup(String type, String domain, String name) throws ApiProvidersException {
        // The 404 message names the group as type/domain/name, e.g. "Directory group
        // ldap/corp/admins not found".
        return db(() -> found(dao.getDirectoryGroup(type, domain, name), "Directory group",
                type + "/" + domain + "/" + name));
    }

    public Object addUserGroup(RBACRequest.UpsertDirectoryGroupRequest request) throws ApiProvidersException {
        return db(() -> {
            // The required checks run left to right, so the first missing field of provider,
            // domain and name is the one reported; an existing group answers 409.
            if (dao.getDirectoryGroup(required(request.provider, "provider"), required(request.domain, "domain"),
                    required(request.name, "name")) != null) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.CONFLICT,
                        "Directory group " + request.provider + "/" + request.domain + "/" + request.name + " already exists");
            }
            // A missing role list adds the group with no roles.
            return save(request, request.roleIds == null ? Set.of() : request.roleIds);
        });
    }

    public Object updateUserGroup(RBACRequest.UpsertDirectoryGroupRequest request) throws ApiProvidersException {
        return db(() -> {
            // The lookup answers 404 for an unknown group; a null role list keeps the group's
            // current roles.
            RBACDirectoryGroup group = (RBACDirectoryGroup) getSpecificUserGroup(request.provider, request.domain,
                    request.name);
            return save(request, request.roleIds == null ? group.getRoleIds() : request.roleIds);
        });
    }

    public void deleteUserGroup(String type, String domain, String name) throws ApiProvidersException {
        db(() -> {
            // The lookup answers 404 before deletion.
            getSpecificUserGroup(type, domain, name);
            dao.deleteDirectoryGroup(type, domain, name);
            return null;
        });
    }

    private Object save(RBACRequest.UpsertDirectoryGroupRequest request, Set<UUID> roleIds)
            throws CassandraException, ApiProvidersException {
        // Unknown roles answer 404 before the group is saved, so nothing is stored.
        requireRoles(roleIds);
        dao.saveDirectoryGroup(request.provider, request.domain, request.name, roleIds);
        return dao.getDirectoryGroup(request.provider, request.domain, request.name);
    }
}
