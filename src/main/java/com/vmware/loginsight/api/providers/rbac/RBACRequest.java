/*
 * Request bodies of the users, roles, data sets and directory groups endpoints, bound by Jackson
 * through their fields.
 */
package com.vmware.loginsight.api.providers.rbac;

import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACDataSet;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class RBACRequest {

    private RBACRequest() {
    }

    /** Creates or updates a local user; absent fields are left unchanged on update. */
    public static class UpsertUserRequest {
        String userName;
        String password;
        String email;
        Set<UUID> roleIds;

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
        String password;
    }

    /** Creates or updates a role; absent fields are left unchanged on update. */
    public static class UpsertRoleRequest {
        String name;
        String description;
    }

    /** Adds users to and removes users from a role. */
    public static class UpdateRoleUsersRequest {
        Set<UUID> add;
        Set<UUID> remove;
    }

    /** A capability as Capability.fromPermission takes it. */
    public static class CapabilityRequest {
        String permission;
        Capability.Access access;
    }

    /** Replaces a role's capabilities. */
    public static class SetCapabilitiesRequest {
        List<CapabilityRequest> capabilities;
    }

    /** Adds capabilities to a role (replacing the access of a permission it has) and removes permissions. */
    public static class UpdateCapabilitiesRequest {
        List<CapabilityRequest> add;
        List<CapabilityRequest> remove;
    }

    /** Replaces a role's data sets. */
    public static class SetDataSetsRequest {
        Set<UUID> dataSetIds;
    }

    /** Adds data sets to and removes data sets from a role. */
    public static class UpdateDataSetsRequest {
        Set<UUID> add;
        Set<UUID> remove;
    }

    /** Creates or updates a data set: the events matching all its filters. */
    public static class UpsertDataSetRequest {
        String name;
        String description;
        List<RBACDataSet.Filter> filters;
    }

    /** Adds or updates a directory group and the roles its members get. */
    public static class UpsertDirectoryGroupRequest {
        String provider;
        String domain;
        String name;
        Set<UUID> roleIds;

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
