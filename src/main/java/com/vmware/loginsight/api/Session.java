/*
 * An API session: the user it belongs to, its HMAC key and its expiry. It is stateless: the
 * client carries it serialized (x-li-session-id), sealed with a secret from ApiServerConfig.
 */
package com.vmware.loginsight.api;

import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.database.dao.RBACUserDAO;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACUser;

import java.security.GeneralSecurityException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Session {
    private final UUID userId;
    private RBACUser user;
    private String key;
    private final long createdAt;
    private final long maxTimeoutMillis;
    private long expiresAt;

    /**
     * A session for user, valid for timeout seconds and never extended past maxTimeout seconds.
     */
    public Session(RBACUser user, long timeout, long maxTimeout) {
        this.user = user;
        this.userId = user == null ? null : user.getId();
        this.createdAt = System.currentTimeMillis();
        this.maxTimeoutMillis = TimeUnit.SECONDS.toMillis(maxTimeout);
        extend(timeout);
    }

    /**
     * The session read back from its serialized form, or null when it is not valid.
     */
    public static Session deserialize(String data, ApiServerConfig config) throws GeneralSecurityException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * The serialized, sealed form sent to the client in x-li-session-id.
     */
    public String serialize(ApiServerConfig config) throws GeneralSecurityException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Makes the session valid for timeout more seconds, within its maximum lifetime.
     */
    public void extend(long timeout) {
        expiresAt = Math.min(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeout),
                createdAt + maxTimeoutMillis);
    }

    public boolean isValid() {
        return System.currentTimeMillis() < expiresAt;
    }

    /**
     * The HMAC key of the session, or null when its answers are not signed.
     */
    public String getKey() {
        return key;
    }

    public UUID getUserId() {
        return userId;
    }

    /**
     * The session's user, read from the database the first time when the session was deserialized.
     */
    public RBACUser getUser() throws MissingConfigurationException, CassandraException {
        if (user == null && userId != null) {
            user = new RBACUserDAO().getUser(userId);
        }
        return user;
    }

    public boolean hasCapability(Capability capability) throws MissingConfigurationException, CassandraException {
        RBACUser sessionUser = getUser();
        return sessionUser != null && sessionUser.hasCapability(capability);
    }
}
