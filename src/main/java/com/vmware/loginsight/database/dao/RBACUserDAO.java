/*
 * Reads RBAC users, with their roles and capabilities, from Cassandra.
 */
package com.vmware.loginsight.database.dao;

import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.List;
import java.util.UUID;

public class RBACUserDAO {
    private final List<String> directoryProviders;

    public RBACUserDAO() {
        this(null);
    }

    /**
     * @param directoryProviders directories to resolve users from (see DirectoryManager)
     */
    public RBACUserDAO(List<String> directoryProviders) {
        this.directoryProviders = directoryProviders;
    }

    /** The user with this id, or null. */
    public RBACUser getUser(UUID userId) throws CassandraException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * The API user with this API id, or null.
     *
     * @param withoutCapabilities true to skip loading the user's roles and capabilities
     */
    public RBACUser getApiUser(String apiId, boolean withoutCapabilities) throws CassandraException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /** The user owning this UI session, or null. */
    public RBACUser getUserByUiSession(String uiSession) throws CassandraException {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
