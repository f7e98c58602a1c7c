/*
 * Reads and writes RBAC users and roles, with their capabilities, in Cassandra. Local passwords
 * are stored as PBKDF2WithHmacSHA256 hashes with a random salt.
 */
package com.vmware.loginsight.database.dao;

import com.datastax.oss.driver.api.core.AllNodesFailedException;
import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.DriverException;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.cql.SimpleStatement;
import com.vmware.loginsight.cassandra.CassandraClient;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACGroup;
import com.vmware.loginsight.rbac.RBACUser;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class RBACUserDAO {
    private static final String HASH_ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final int HASH_ITERATIONS = 210000;
    private static final int HASH_BITS = 256;
    private static final SecureRandom random = new SecureRandom();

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

    /** The user with this id, with its roles, or null. */
    public RBACUser getUser(UUID userId) throws CassandraException {
        return toUser(one("SELECT * FROM users WHERE id = ?", userId), true);
    }

    /** The user with this name, with its roles, or null. */
    public RBACUser getUserByName(String userName) throws CassandraException {
        return toUser(one("SELECT * FROM users WHERE name = ?", userName), true);
    }

    /**
     * The API user with this API id, or null.
     *
     * @param withoutCapabilities true to skip loading the user's roles and capabilities
     */
    public RBACUser getApiUser(String apiId, boolean withoutCapabilities) throws CassandraException {
        return toUser(one("SELECT * FROM users WHERE api_id = ?", apiId), !withoutCapabilities);
    }

    /** The user owning this UI session, or null. */
    public RBACUser getUserByUiSession(String uiSession) throws CassandraException {
        Row row = one("SELECT user_id FROM ui_sessions WHERE session_id = ?", uiSession);
        return row == null || row.getUuid("user_id") == null ? null : getUser(row.getUuid("user_id"));
    }

    /**
     * The local user with this name when the password matches its stored hash, otherwise null.
     */
    public RBACUser checkPassword(String userName, String password) throws CassandraException {
        Row row = one("SELECT * FROM users WHERE name = ?", userName);
        if (row == null || row.getString("password_hash") == null
                || !passwordMatches(password, row.getString("password_hash"))) {
            return null;
        }
        return toUser(row, true);
    }

    /**
     * Stores a local user with the password hashed; a user of the same name is replaced (keeping
     * its id).
     *
     * @return the user's id
     */
    public UUID createUser(String userName, String password, String email, Set<UUID> roleIds) throws CassandraException {
        Row existing = one("SELECT id FROM users WHERE name = ?", userName);
        UUID id = existing == null ? UUID.randomUUID() : existing.getUuid("id");
        execute("INSERT INTO users (id, name, password_hash, email, role_ids) VALUES (?, ?, ?, ?, ?)",
                id, userName, hashPassword(password), email, roleIds);
        return id;
    }

    /** The id of the Super Admin role, which is created when missing. */
    public UUID getOrCreateSuperAdminRole() throws CassandraException {
        for (Row row : all("SELECT id, super_admin FROM roles")) {
            if (row.getBoolean("super_admin")) {
                return row.getUuid("id");
            }
        }
        UUID id = UUID.randomUUID();
        Set<String> capabilities = new HashSet<>();
        for (String permission : Capability.PERMISSIONS) {
            capabilities.add(Capability.fromPermission(permission, Capability.Access.EDIT).toString());
        }
        execute("INSERT INTO roles (id, name, super_admin, capabilities) VALUES (?, ?, ?, ?)",
                id, "Super Admin", true, capabilities);
        return id;
    }

    /**
     * The account of a directory user, created on its first sign-in, holding the directory groups
     * the directory names now.
     */
    public RBACUser getOrCreateDirectoryUser(String directory, String userName, List<String> groups)
            throws CassandraException {
        UUID id = UUID.randomUUID();
        for (Row row : all("SELECT id, directory FROM users WHERE name = ?", userName)) {
            if (directory.equals(row.getString("directory"))) {
                id = row.getUuid("id");
            }
        }
        execute("UPDATE users SET name = ?, directory = ?, directory_groups = ? WHERE id = ?",
                userName, directory, new HashSet<>(groups), id);
        return getUser(id);
    }

    private RBACUser toUser(Row row, boolean withRoles) throws CassandraException {
        if (row == null) {
            return null;
        }
        List<RBACGroup> groups = null;
        if (withRoles) {
            groups = new ArrayList<>();
            for (UUID roleId : row.getSet("role_ids", UUID.class)) {
                Row role = one("SELECT * FROM roles WHERE id = ?", roleId);
                if (role != null) {
                    groups.add(toGroup(role));
                }
            }
        }
        return new RBACUser(row.getUuid("id"), row.getString("name"), row.getString("api_key"), groups);
    }

    private static RBACGroup toGroup(Row row) {
        Set<Capability> capabilities = new HashSet<>();
        for (String capability : row.getSet("capabilities", String.class)) {
            int colon = capability.lastIndexOf(':');
            capabilities.add(Capability.fromPermission(capability.substring(0, colon),
                    Capability.Access.valueOf(capability.substring(colon + 1))));
        }
        return new RBACGroup(row.getUuid("id"), row.getString("name"), row.getBoolean("super_admin"), capabilities);
    }

    private static Row one(String cql, Object... values) throws CassandraException {
        List<Row> rows = all(cql, values);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<Row> all(String cql, Object... values) throws CassandraException {
        try {
            return session().execute(SimpleStatement.newInstance(cql, values)).all();
        } catch (AllNodesFailedException e) {
            // Left as is: callers retry it while the server restarts (see Authentication)
            throw e;
        } catch (DriverException e) {
            throw new CassandraException("Query failed: " + cql, e);
        }
    }

    private static void execute(String cql, Object... values) throws CassandraException {
        all(cql, values);
    }

    private static CqlSession session() throws CassandraException {
        return CassandraClient.getSession();
    }

    /** "iterations:salt:hash", salt and hash in base64. */
    private static String hashPassword(String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        Base64.Encoder b64 = Base64.getEncoder();
        return HASH_ITERATIONS + ":" + b64.encodeToString(salt) + ":"
                + b64.encodeToString(pbkdf2(password, salt, HASH_ITERATIONS));
    }

    private static boolean passwordMatches(String password, String stored) {
        String[] parts = stored.split(":");
        if (parts.length != 3 || password == null) {
            return false;
        }
        Base64.Decoder b64 = Base64.getDecoder();
        byte[] expected = b64.decode(parts[2]);
        return MessageDigest.isEqual(expected, pbkdf2(password, b64.decode(parts[1]), Integer.parseInt(parts[0])));
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, HASH_BITS);
            return SecretKeyFactory.getInstance(HASH_ALGORITHM).generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(HASH_ALGORITHM + " is not available", e);
        }
    }
}
