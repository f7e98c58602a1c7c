/*
 * Manages roles: their users, capabilities and data sets.
 */
package com.vmware.loginsight.api.providers.rbac;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ErrorBody;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACGroup;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Every public method runs its work inside db, so a CassandraException answers 500, and looks the
 * role up first, so an unknown id answers 404 before anything is stored; roles change only through
 * saveRole, which stores a rebuilt RBACGroup.
 */
public class RBACRolesProvider extends RBACProvider {
    /**
     * One shared instance serves every request; it holds only the DAO and audit logger inherited
     * from RBACProvider.
     */
    private static final RBACRolesProvider INSTANCE = new RBACRolesProvider();

    public static RBACRolesProvider getInstance() {
        return INSTANCE;
    }

    public Object getAllRoles() throws ApiProvidersException {
        return Map.of("roles", db(() -> dao.getRoles()));
    }

    public Object getRole(UUID roleId) throws ApiProvidersException {
        return db(() -> found(dao.getRole(roleId), "Role", roleId));
    }

    /**
     * A new role gets a random id, is never a super admin role and starts with no capabilities or
     * data sets; a null or empty name answers 400 before anything is saved, and the audit entry is
     * written only after the save succeeds.
     */
    public Object createRole(RBACRequest.UpsertRoleRequest request, RBACUser actingUser) throws ApiProvidersException {
        return db(() -> {
            RBACGroup role = new RBACGroup(UUID.randomUUID(), required(request.name, "name"), request.description,
                    false, Set.of(), Set.of());
            dao.saveRole(role);
            auditLogger.logAudit("Created role '" + role.getName() + "'", actingUser);
            return role;
        });
    }

    /**
     * A null field keeps the role's current value, so {"description": "x"} changes the description
     * and keeps the name; capabilities and data sets are carried over unchanged.
     */
    public Object updateRole(UUID roleId, RBACRequest.UpsertRoleRequest request, RBACUser actingUser)
            throws ApiProvidersException {
        return db(() -> {
            RBACGroup role = role(roleId);
            RBACGroup changed = saveRole(role, request.name == null ? role.getName() : request.name,
                    request.description == null ? role.getDescription() : request.description,
                    role.getCapabilities(), role.getDataSetIds());
            auditLogger.logAudit("Updated role '" + changed.getName() + "'", actingUser);
            return changed;
        });
    }

    /**
     * The role is read before deletion both for the 404 and because its name is needed for the
     * audit entry afterwards.
     */
    public void deleteRole(UUID roleId, RBACUser actingUser) throws ApiProvidersException {
        db(() -> {
            RBACGroup role = role(roleId);
            dao.deleteRole(roleId);
            auditLogger.logAudit("Deleted role '" + role.getName() + "'", actingUser);
            return null;
        });
    }

    public Object getUsers(UUID roleId) throws ApiProvidersException {
        return db(() -> {
            // The lookup is kept only for its 404; its result is unused.
            role(roleId);
            return Map.of("users", dao.getUsers(roleId, false));
        });
    }

    public Object updateUsers(UUID roleId, RBACRequest.UpdateRoleUsersRequest request) throws ApiProvidersException {
        return db(() -> {
            role(roleId);
            Set<UUID> add = request.add == null ? Set.of() : request.add;
            Set<UUID> remove = request.remove == null ? Set.of() : request.remove;
            // Every user in add or remove is checked before any change, so one unknown id answers
            // 404 with no role membership changed.
            for (UUID userId : union(add, remove)) {
                found(dao.getUserInfo(userId, false), "User", userId);
            }
            for (UUID userId : add) {
                dao.changeUserRoles(userId, Set.of(roleId), true);
            }
            // Removals run after additions, so a user listed in both ends up without the role.
            for (UUID userId : remove) {
                dao.changeUserRoles(userId, Set.of(roleId), false);
            }
            // The answer is the role's user list read back, as getUsers gives it.
            return getUsers(roleId);
        });
    }

    public Object getCapabilities(UUID roleId) throws ApiProvidersException {
        return db(() -> Map.of("capabilities", role(roleId).getCapabilities()));
    }

    public Object setCapabilities(UUID roleId, RBACRequest.SetCapabilitiesRequest request) throws ApiProvidersException {
        return db(() -> {
            RBACGroup role = role(roleId);
            // A null list answers 400, but an empty list passes required and clears every
            // capability of the role.
            Map<String, Capability> capabilities = capabilities(required(request.capabilities, "capabilities"));
            return saveCapabilities(role, capabilities);
        });
    }

    public Object updateCapabilities(UUID roleId, RBACRequest.UpdateCapabilitiesRequest request)
            throws ApiProvidersException {
        return db(() -> {
            RBACGroup role = role(roleId);
            Map<String, Capability> capabilities = new HashMap<>();
            // Keying by permission keeps one capability per permission.
            for (Capability capability : role.getCapabilities()) {
                capabilities.put(capability.getPermission(), capability);
            }
            for (RBACRequest.CapabilityRequest capability : request.remove == null
                    ? List.<RBACRequest.CapabilityRequest>of() : request.remove) {
                // Only the permission of a remove entry is read; removing a permission the role
                // lacks is ignored.
                capabilities.remove(required(capability.permission, "permission"));
            }
            // Adds run after removes, so for a role holding read with access A, removing read and
            // adding read with access B leaves read with B.
            capabilities.putAll(capabilities(request.add == null ? List.of() : request.add));
            return saveCapabilities(role, capabilities);
        });
    }

    public Object getDataSets(UUID roleId) throws ApiProvidersException {
        return db(() -> Map.of("dataSets", dao.getDataSets(role(roleId).getDataSetIds())));
    }

    public Object setDataSets(UUID roleId, RBACRequest.SetDataSetsRequest request) throws ApiProvidersException {
        // A null set answers 400; an empty set clears the role's data sets.
        return db(() -> saveDataSets(role(roleId), required(request.dataSetIds, "dataSetIds"), Set.of()));
    }

    public Object updateDataSets(UUID roleId, RBACRequest.UpdateDataSetsRequest request) throws ApiProvidersException {
        return db(() -> {
            RBACGroup role = role(roleId);
            // The request's additions are merged with the current ids; removals are subtracted
            // later in saveDataSets, so an id in both add and remove ends up removed.
            Set<UUID> dataSetIds = union(role.getDataSetIds(), request.add == null ? Set.of() : request.add);
            return saveDataSets(role, dataSetIds, request.remove == null ? Set.of() : request.remove);
        });
    }

    private RBACGroup role(UUID roleId) throws CassandraException, ApiProvidersException {
        return found(dao.getRole(roleId), "Role", roleId);
    }

    /** The capabilities by permission; an unknown permission is a bad request. */
    private static Map<String, Capability> capabilities(List<RBACRequest.CapabilityRequest> requests)
            throws ApiProvidersException {
        Map<String, Capability> capabilities = new HashMap<>();
        for (RBACRequest.CapabilityRequest request : requests) {
            try {
                // The required checks run as arguments before put, so a null permission answers
                // 400; when a request names a permission twice, the later entry wins.
                capabilities.put(request.permission, Capability.fromPermission(
                        required(request.permission, "permission"), required(request.access, "access")));
            } catch (IllegalArgumentException e) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                        ErrorBody.ErrorCode.FIELD_ERROR, Map.of("field", "permission"), e.getMessage());
            }
        }
        return capabilities;
    }

    private Object saveCapabilities(RBACGroup role, Map<String, Capability> capabilities) throws CassandraException {
        RBACGroup changed = saveRole(role, role.getName(), role.getDescription(),
                new HashSet<>(capabilities.values()), role.getDataSetIds());
        // The answer is the capability set of the role just stored.
        return Map.of("capabilities", changed.getCapabilities());
    }

    /** Stores the role with the data sets, less those removed; every one must exist. */
    private Object saveDataSets(RBACGroup role, Set<UUID> dataSetIds, Set<UUID> remove)
            throws CassandraException, ApiProvidersException {
        // The copy keeps the caller's set unchanged and lets removeAll work on unmodifiable inputs
        // such as Set.of().
        Set<UUID> kept = new HashSet<>(dataSetIds);
        kept.removeAll(remove);
        // Only kept ids are checked, so removing an unknown id is not an error, and the role is
        // stored only after all checks pass.
        for (UUID dataSetId : kept) {
            found(dao.getDataSet(dataSetId), "Data set", dataSetId);
        }
        saveRole(role, role.getName(), role.getDescription(), role.getCapabilities(), kept);
        // Reads the data sets back by role id, which looks the role up again.
        return getDataSets(role.getId());
    }

    private static Set<UUID> union(Set<UUID> first, Set<UUID> second) {
        // A new set is built, so unmodifiable inputs such as Set.of() work and neither input
        // changes.
        Set<UUID> union = new HashSet<>(first);
        union.addAll(second);
        return union;
    }
}
