/*
 * Request bodies of the users, roles, data sets and directory groups endpoints, bound by Jackson
 * through their fields.
 */
package com.vmware.loginsight.api.providers.rbac;

import com.vmware.loginsight.rbac.Capability;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class RBACRequest {

    private RBACRequest() {
    }

    /** Creates or updates a local user; absent fields are left unchanged on update. */
    public static class UpsertUserRequest {
        private String userName;
        private String password;
        private String email;
        private List<UUID> roleIds;

        public UpsertUserRequest() {
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /** A user's own settings. */
    public static class UpdateUserSettingsRequest {
        private String email;
        private String password;

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }

    /** Sets a user's password. */
    public static class UpdatePasswordRequest {
        private String password;
    }

    /** Creates or updates a role. */
    public static class UpsertRoleRequest {
        private String name;
        private String description;
    }

    /** Adds users to and removes users from a role. */
    public static class UpdateRoleUsersRequest {
        private List<UUID> add;
        private List<UUID> remove;
    }

    /** Replaces a role's capabilities: permission name to access. */
    public static class SetCapabilitiesRequest {
        private Map<String, Capability.Access> capabilities;
    }

    /** Changes the named permissions of a role; access NONE removes one. */
    public static class UpdateCapabilitiesRequest {
        private Map<String, Capability.Access> capabilities;
    }

    /** Replaces a role's data sets. */
    public static class SetDataSetsRequest {
        private List<UUID> dataSetIds;
    }

    /** Adds data sets to and removes data sets from a role. */
    public static class UpdateDataSetsRequest {
        private List<UUID> add;
        private List<UUID> remove;
    }

    /** Creates or updates a data set: the events matching all its filters. */
    public static class UpsertDataSetRequest {
        private String name;
        private String description;
        private List<Map<String, String>> filters;
    }

    /** Adds or updates a directory group and the roles its members get. */
    public static class UpsertDirectoryGroupRequest {
        private String provider;
        private String domain;
        private String name;
        private List<UUID> roleIds;

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
