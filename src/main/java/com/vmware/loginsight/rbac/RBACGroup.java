/*
 * A role: a named set of capabilities given to users and directory groups. The Super Admin role
 * holds every capability.
 */
package com.vmware.loginsight.rbac;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class RBACGroup {
    private final UUID id;
    private final String name;
    private final boolean superAdminRole;
    private final Set<Capability> capabilities;

    public RBACGroup(UUID id, String name, boolean superAdminRole, Set<Capability> capabilities) {
        this.id = id;
        this.name = name;
        this.superAdminRole = superAdminRole;
        this.capabilities = Set.copyOf(capabilities);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSuperAdminRole() {
        return superAdminRole;
    }

    /** True when the role grants the required capability (always, for the Super Admin role). */
    public boolean hasCapability(Capability required) {
        return superAdminRole || required.getAccess() == Capability.Access.NONE
                || capabilities.stream().anyMatch(c -> c.satisfies(required));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RBACGroup && Objects.equals(id, ((RBACGroup) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
