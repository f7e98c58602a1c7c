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
    private final String description;
    private final boolean superAdminRole;
    private final Set<Capability> capabilities;
    private final Set<UUID> dataSetIds;

    /**
     * @param dataSetIds the data sets limiting what the role's users see (none: not limited)
     */
    public RBACGroup(UUID id, String name, String description, boolean superAdminRole,
                     Set<Capability> capabilities, Set<UUID> dataSetIds) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.superAdminRole = superAdminRole;
        this.capabilities = Set.copyOf(capabilities);
        this.dataSetIds = Set.copyOf(dataSetIds);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Set<Capability> getCapabilities() {
        return capabilities;
    }

    public Set<UUID> getDataSetIds() {
        return dataSetIds;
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
