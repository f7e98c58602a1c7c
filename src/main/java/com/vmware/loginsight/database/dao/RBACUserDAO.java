/*
 * Reads and writes RBAC users and roles, with their capabilities, and the data sets and directory
 * groups of roles, in Cassandra. Local passwords are stored as PBKDF2WithHmacSHA256 hashes with a
 * random salt; data set filters as JSON.
 */
package com.vmware.loginsight.database.dao;

import com.datastax.oss.driver.api.core.AllNodesFailedException;
import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.DriverException;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.cql.SimpleStatement;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.loginsight.cassandra.CassandraClient;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACDataSet;
import com.vmware.loginsight.rbac.RBACDirectoryGroup;
import com.vmware.loginsight.rbac.RBACException;
import com.vmware.loginsight.rbac.RBACGroup;
import com.vmware.loginsight.rbac.RBACUser;

import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class RBACUserDAO {
    private static final String HASH_ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final int HASH_ITERATIONS = 210000;
    private static final int HASH_BITS = 256;
    private static final SecureRandom random = new SecureRandom();
    private static final ObjectMapper filterMapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    /** An account as the users endpoints show it (type: its directory): never its password or API key. */
    public static class UserInfo {
        private final UUID id;
        private final String userName;
        private final String email;
        private final String type;
        private final Set<UUID> roleIds;
        private final List<RBACGroup> roles;

        UserInfo(Row row, List<RBACGroup> roles) {
            this.id = row.getUuid("id");
            this.userName = row.getString("name");
            this.email = row.getString("email");
            this.type = row.getString("directory") == null ? DirectoryManager.LOCAL : row.getString("directory");
            this.roleIds = row.getSet("role_ids", UUID.class);
            this.roles = roles;
        }

        public String getType() {
            return type;
        }
    }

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
        Set<Capability> capabilities = new HashSet<>();
        for (String permission : Capability.PERMISSIONS) {
            capabilities.add(Capability.fromPermission(permission, Capability.Access.EDIT));
        }
        saveRole(new RBACGroup(id, "Super Admin", null, true, capabilities, Set.of()));
        return id;
    }

    /**
     * The users (all, or those holding the role roleId), with their roles when withRoles.
     */
    public List<UserInfo> getUsers(UUID roleId, boolean withRoles) throws CassandraException {
        List<UserInfo> users = new ArrayList<>();
        for (Row row : all("SELECT * FROM users")) {
            if (roleId == null || row.getSet("role_ids", UUID.class).contains(roleId)) {
                users.add(toInfo(row, withRoles));
            }
        }
        return users;
    }

    /** The user with this id as the users endpoints show it, or null. */
    public UserInfo getUserInfo(UUID userId, boolean withRoles) throws CassandraException {
        Row row = one("SELECT * FROM users WHERE id = ?", userId);
        return row == null ? null : toInfo(row, withRoles);
    }

    /** Changes a user's email, password (stored hashed) and roles; null ones stay unchanged. */
    public void updateUser(UUID userId, String email, String password, Set<UUID> roleIds) throws CassandraException {
        if (email != null) {
            execute("UPDATE users SET email = ? WHERE id = ?", email, userId);
        }
        if (password != null) {
            execute("UPDATE users SET password_hash = ? WHERE id = ?", hashPassword(password), userId);
        }
        if (roleIds != null) {
            execute("UPDATE users SET role_ids = ? WHERE id = ?", roleIds, userId);
        }
    }

    /** Gives the roles to an existing user (add) or takes them away. */
    public void changeUserRoles(UUID userId, Set<UUID> roleIds, boolean add) throws CassandraException {
        execute("UPDATE users SET role_ids = role_ids " + (add ? "+" : "-") + " ? WHERE id = ?", roleIds, userId);
    }

    public void deleteUser(UUID userId) throws CassandraException {
        execute("DELETE FROM users WHERE id = ?", userId);
    }

    public List<RBACGroup> getRoles() throws CassandraException {
        return all("SELECT * FROM roles").stream().map(RBACUserDAO::toGroup).collect(Collectors.toList());
    }

    /** The roles with these ids; unknown ids are skipped. */
    public List<RBACGroup> getRoles(Collection<UUID> roleIds) throws CassandraException {
        return all("SELECT * FROM roles WHERE id IN ?", List.copyOf(roleIds)).stream()
                .map(RBACUserDAO::toGroup).collect(Collectors.toList());
    }

    /** The role with this id, or null. */
    public RBACGroup getRole(UUID roleId) throws CassandraException {
        Row row = one("SELECT * FROM roles WHERE id = ?", roleId);
        return row == null ? null : toGroup(row);
    }

    /** Stores the role, replacing the one with its id. */
    public void saveRole(RBACGroup role) throws CassandraException {
        Set<String> capabilities = new HashSet<>();
        for (Capability capability : role.getCapabilities()) {
            capabilities.add(capability.toString());
        }
        execute("INSERT INTO roles (id, name, description, super_admin, capabilities, data_set_ids) "
                + "VALUES (?, ?, ?, ?, ?, ?)", role.getId(), role.getName(), role.getDescription(),
                role.isSuperAdminRole(), capabilities, role.getDataSetIds());
    }

    public void deleteRole(UUID roleId) throws CassandraException {
        execute("DELETE FROM roles WHERE id = ?", roleId);
    }

    public List<RBACDataSet> getDataSets() throws CassandraException {
        return all("SELECT * FROM data_sets").stream().map(RBACUserDAO::toDataSet).collect(Collectors.toList());
    }

    /** The data sets with these ids; unknown ids are skipped. */
    public List<RBACDataSet> getDataSets(Collection<UUID> dataSetIds) throws CassandraException {
        return all("SELECT * FROM data_sets WHERE id IN ?", List.copyOf(dataSetIds)).stream()
                .map(RBACUserDAO::toDataSet).collect(Collectors.toList());
    }

    /**
     * The data sets limiting what the user sees: those of its roles, or none when one of its roles
     * holds none (that role's users see every event).
     *
     * @throws RBACException when the user's roles were not loaded
     */
    public List<RBACDataSet> getDataSets(RBACUser user) throws CassandraException, RBACException {
        Set<UUID> dataSetIds = new HashSet<>();
        for (RBACGroup role : user.getGroups()) {
            if (role.getDataSetIds().isEmpty()) {
                return List.of();
            }
            dataSetIds.addAll(role.getDataSetIds());
        }
        return getDataSets(dataSetIds);
    }

    /** The data set with this id, or null. */
    public RBACDataSet getDataSet(UUID dataSetId) throws CassandraException {
        Row row = one("SELECT * FROM data_sets WHERE id = ?", dataSetId);
        return row == null ? null : toDataSet(row);
    }

    /** Stores the data set, replacing the one with its id. */
    public void saveDataSet(RBACDataSet dataSet) throws CassandraException {
        String filters;
        try {
            filters = filterMapper.writeValueAsString(dataSet.getFilters());
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
        execute("INSERT INTO data_sets (id, name, description, filters) VALUES (?, ?, ?, ?)",
                dataSet.getId(), dataSet.getName(), dataSet.getDescription(), filters);
    }

    public void deleteDataSet(UUID dataSetId) throws CassandraException {
        execute("DELETE FROM data_sets WHERE id = ?", dataSetId);
    }

    /** The directory groups of this provider type, or all of them when provider is null. */
    public List<RBACDirectoryGroup> getDirectoryGroups(String provider) throws CassandraException {
        return (provider == null ? all("SELECT * FROM directory_groups")
                : all("SELECT * FROM directory_groups WHERE provider = ?", provider))
                .stream().map(RBACUserDAO::toDirectoryGroup).collect(Collectors.toList());
    }

    /** The directory group with this provider type, domain and name, or null. */
    public RBACDirectoryGroup getDirectoryGroup(String provider, String domain, String name) throws CassandraException {
        Row row = one("SELECT * FROM directory_groups WHERE provider = ? AND domain = ? AND name = ?",
                provider, domain, name);
        return row == null ? null : toDirectoryGroup(row);
    }

    /**
     * The roles that the stored directory groups of this provider type and domain give to a member
     * of the named groups.
     */
    public List<RBACGroup> getDirectoryGroupRoles(String provider, String domain, Collection<String> groupNames)
            throws CassandraException {
        Set<UUID> roleIds = new HashSet<>();
        for (String name : groupNames) {
            RBACDirectoryGroup group = getDirectoryGroup(provider, domain, name);
            if (group != null) {
                roleIds.addAll(group.getRoleIds());
            }
        }
        return getRoles(roleIds);
    }

    /** Stores the directory group, replacing the one with its provider type, domain and name. */
    public void saveDirectoryGroup(String provider, String domain, String name, Set<UUID> roleIds)
            throws CassandraException {
        execute("INSERT INTO directory_groups (provider, domain, name, role_ids) VALUES (?, ?, ?, ?)",
                provider, domain, name, roleIds);
    }

    public void deleteDirectoryGroup(String provider, String domain, String name) throws CassandraException {
        execute("DELETE FROM directory_groups WHERE provider = ? AND domain = ? AND name = ?", provider, domain, name);
    }

    private UserInfo toInfo(Row row, boolean withRoles) throws CassandraException {
        return new UserInfo(row, withRoles ? getRoles(row.getSet("role_ids", UUID.class)) : null);
    }

    private static RBACDirectoryGroup toDirectoryGroup(Row row) {
        return new RBACDirectoryGroup(row.getString("provider"), row.getString("domain"), row.getString("name"),
                row.getSet("role_ids", UUID.class));
    }

    private static RBACDataSet toDataSet(Row row) {
        try {
            return new RBACDataSet(row.getUuid("id"), row.getString("name"), row.getString("description"),
                    filterMapper.readValue(row.getString("filters"), new TypeReference<List<RBACDataSet.Filter>>() { }));
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The account of a directory user (name@domain), created on its first sign-in, holding the
     * directory groups the directory names now; the roles of those groups are the user's too while
     * its directory is one of the directory providers (by default the configured ones).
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
        List<RBACGroup> groups = withRoles ? new ArrayList<>(getRoles(row.getSet("role_ids", UUID.class))) : null;
        String directory = row.getString("directory");
        if (withRoles && directory != null && (directoryProviders != null ? directoryProviders
                : DirectoryManager.getInstance().makeDirectoryProviders()).contains(directory)) {
            String name = row.getString("name");
            groups.addAll(getDirectoryGroupRoles(directory, name.substring(name.lastIndexOf('@') + 1),
                    row.getSet("directory_groups", String.class)));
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
        return new RBACGroup(row.getUuid("id"), row.getString("name"), row.getString("description"),
                row.getBoolean("super_admin"), capabilities, row.getSet("data_set_ids", UUID.class));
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
