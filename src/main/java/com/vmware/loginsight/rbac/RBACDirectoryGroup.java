/*
 * A group of a directory (by provider type, domain and name) and the roles its members get.
 */
package com.vmware.loginsight.rbac;

import java.util.Set;
import java.util.UUID;

public class RBACDirectoryGroup {
    private final String provider;
    private final String domain;
    private final String name;
    private final Set<UUID> roleIds;

    public RBACDirectoryGroup(String provider, String domain, String name, Set<UUID> roleIds) {
        this.provider = provider;
        this.domain = domain;
        this.name = name;
        this.roleIds = roleIds == null ? Set.of() : Set.copyOf(roleIds);
    }

    public Set<UUID> getRoleIds() {
        return roleIds;
    }
}
