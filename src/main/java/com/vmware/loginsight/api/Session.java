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

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Session {
    private static final String MAC_ALGORITHM = "HmacSHA256";
    private static final SecureRandom random = new SecureRandom();

    private final UUID userId;
    private RBACUser user;
    private final String key;
    private final long createdAt;
    private final long maxTimeoutMillis;
    private long expiresAt;
    /** The one capability of a node-to-node session (see ApiClient); null for a user's session. */
    private Capability capability;

    /**
     * A session for user, with a new random key, valid for timeout seconds and never extended
     * past maxTimeout seconds.
     */
    public Session(RBACUser user, long timeout, long maxTimeout) {
        this.user = user;
        this.userId = user == null ? null : user.getId();
        byte[] keyBytes = new byte[32];
        random.nextBytes(keyBytes);
        this.key = Base64.getEncoder().encodeToString(keyBytes);
        this.createdAt = System.currentTimeMillis();
        this.maxTimeoutMillis = TimeUnit.SECONDS.toMillis(maxTimeout);
        extend(timeout);
    }

    /**
     * A session of no user that holds capability alone (node-to-node calls, see ApiClient).
     */
    public Session(Capability capability, long timeout, long maxTimeout) {
        this((RBACUser) null, timeout, maxTimeout);
        this.capability = capability;
    }

    private Session(UUID userId, String key, long createdAt, long maxTimeoutMillis, long expiresAt) {
        this.userId = userId;
        this.key = key;
        this.createdAt = createdAt;
        this.maxTimeoutMillis = maxTimeoutMillis;
        this.expiresAt = expiresAt;
    }

    /**
     * The session read back from its serialized form, or null when it is garbled or its seal
     * does not match the configured secret (or no secret is configured). An expired session is
     * returned (see isValid).
     */
    public static Session deserialize(String data, ApiServerConfig config) throws GeneralSecurityException {
        if (data == null || config == null || config.getSessionSecret() == null || config.getSessionSecret().isEmpty()) {
            return null;
        }
        int dot = data.indexOf('.');
        if (dot < 0) {
            return null;
        }
        String payload = data.substring(0, dot);
        byte[] seal;
        String[] fields;
        try {
            seal = Base64.getUrlDecoder().decode(data.substring(dot + 1));
            if (!MessageDigest.isEqual(seal, mac(payload, config))) {
                return null;
            }
            fields = new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8).split("\\|", -1);
            if (fields.length != 6) {
                return null;
            }
            Session session = new Session(fields[0].isEmpty() ? null : UUID.fromString(fields[0]),
                    fields[1].isEmpty() ? null : fields[1], Long.parseLong(fields[2]), Long.parseLong(fields[3]),
                    Long.parseLong(fields[4]));
            if (!fields[5].isEmpty()) {
                String[] scope = fields[5].split(":");
                session.capability = Capability.fromPermission(scope[0], Capability.Access.valueOf(scope[1]));
            }
            return session;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The serialized, sealed form sent to the client in x-li-session-id:
     * base64url("userId|key|createdAt|maxTimeoutMillis|expiresAt|capability") "." base64url(HMAC-SHA256 of the
     * first part with the configured secret). The key is readable by the client, which needs it
     * to check the x-li-hmac of answers.
     *
     * @throws GeneralSecurityException when no session secret is configured
     */
    public String serialize(ApiServerConfig config) throws GeneralSecurityException {
        String fields = (userId == null ? "" : userId.toString()) + "|" + (key == null ? "" : key) + "|"
                + createdAt + "|" + maxTimeoutMillis + "|" + expiresAt + "|" + (capability == null ? "" : capability);
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(fields.getBytes(StandardCharsets.UTF_8));
        return payload + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(mac(payload, config));
    }

    private static byte[] mac(String payload, ApiServerConfig config) throws GeneralSecurityException {
        String secret = config == null ? null : config.getSessionSecret();
        if (secret == null || secret.isEmpty()) {
            throw new GeneralSecurityException("No session secret is configured");
        }
        Mac mac = Mac.getInstance(MAC_ALGORITHM);
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), MAC_ALGORITHM));
        return mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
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
        if (this.capability != null) {
            return this.capability.satisfies(capability);
        }
        RBACUser sessionUser = getUser();
        return sessionUser != null && sessionUser.hasCapability(capability);
    }
}
