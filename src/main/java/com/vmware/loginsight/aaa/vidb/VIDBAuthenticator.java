/*
 * Turns a user found by the VIDB identity server into a local user: the account of
 * name@domain in the VIDB directory, holding the user's groups.
 */
package com.vmware.loginsight.aaa.vidb;

import com.vmware.loginsight.aaa.DirectoryQueryResult;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.commons.db.data.User;
import com.vmware.loginsight.config.VIDBAuthenticationConfig;
import com.vmware.loginsight.database.dao.DirectoryManager;
import com.vmware.loginsight.database.dao.RBACUserDAO;

/**
 * Maps a directory answer to a local user: when VIDB authentication is enabled, it gets or creates
 * the VIDB directory account named userName@domain with the answer's groups and wraps it as a
 * User, reporting refusal and database failure alike as ApiProvidersException.
 */
public class VIDBAuthenticator {
    private final VIDBAuthenticationConfig config;

    public VIDBAuthenticator(VIDBAuthenticationConfig config) {
        this.config = config;
    }

    public User authenticate(DirectoryQueryResult directoryQueryResult) throws ApiProvidersException {
        // Checked before touching the database, so a disabled setting never creates accounts.
        if (!config.isEnabled()) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.UNAUTHORIZED,
                    "VIDB authentication is not enabled.");
        }
        try {
            return new User(new RBACUserDAO().getOrCreateDirectoryUser(DirectoryManager.VIDB,
                    directoryQueryResult.getUserName() + "@" + directoryQueryResult.getDomain(),
                    directoryQueryResult.getGroups()));
        } catch (CassandraException e) {
            // Only the message is kept, not the cause.
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
    }
}
