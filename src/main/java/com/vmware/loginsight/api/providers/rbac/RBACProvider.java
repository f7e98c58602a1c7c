/*
 * What the RBAC providers share: the DAO, the audit log and the answers to missing fields, unknown
 * ids and database failures.
 */
package com.vmware.loginsight.api.providers.rbac;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersException.HttpResponseCode;
import com.vmware.loginsight.api.providers.AuditLogger;
import com.vmware.loginsight.api.providers.ErrorBody;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.database.dao.RBACUserDAO;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACGroup;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

abstract class RBACProvider {

    /** Work on the database. */
    interface Work<T> {
        T run() throws CassandraException, ApiProvidersException;
    }

    protected final RBACUserDAO dao = new RBACUserDAO();
    protected final AuditLogger auditLogger = new AuditLogger();

    /** The result of the work; a database failure is an internal error. */
    static <T> T db(Work<T> work) throws ApiProvidersException {
        try {
            return work.run();
        } catch (CassandraException e) {
            throw new ApiProvidersException(HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /** The value of a field the request needs; a missing (or empty) one is a bad request. */
    static <T> T required(T value, String field) throws ApiProvidersException {
        if (value == null || "".equals(value)) {
            throw new ApiProvidersException(HttpResponseCode.BAD_REQUEST, ErrorBody.ErrorCode.FIELD_ERROR,
                    Map.of("field", field), field + " is required");
        }
        return value;
    }

    /** The value found for an id; none (null) answers 404. */
    static <T> T found(T value, String what, Object id) throws ApiProvidersException {
        if (value == null) {
            throw new ApiProvidersException(HttpResponseCode.NOT_FOUND, what + " " + id + " not found");
        }
        return value;
    }

    /** Answers 404 unless every role exists. */
    void requireRoles(Collection<UUID> roleIds) throws CassandraException, ApiProvidersException {
        for (UUID roleId : roleIds) {
            found(dao.getRole(roleId), "Role", roleId);
        }
    }

    /** Stores the role with these name, description, capabilities and data sets; answers it. */
    RBACGroup saveRole(RBACGroup role, String name, String description, Set<Capability> capabilities,
                       Set<UUID> dataSetIds) throws CassandraException {
        RBACGroup changed = new RBACGroup(role.getId(), name, description, role.isSuperAdminRole(), capabilities,
                dataSetIds);
        dao.saveRole(changed);
        return changed;
    }
}
