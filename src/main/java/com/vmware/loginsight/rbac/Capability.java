/*
 * A permission (an area of the product, e.g. ACCESS_CONTROL) with a level of access to it.
 * Roles hold capabilities; a request needs the capability its restriction names.
 */
package com.vmware.loginsight.rbac;

import java.util.Objects;
import java.util.Set;

public final class Capability {

    /** Levels of access, ordered: NONE < VIEW < EDIT. */
    public enum Access {
        NONE, VIEW, EDIT
    }

    /** Every permission a capability can name. */
    public static final Set<String> PERMISSIONS = Set.of(
            "ACCESS_CONTROL", "ALERTS", "AUTHENTICATION_CONFIG", "CERTIFICATES", "CLOUD_INTEGRATION",
            "CLUSTER", "EXPORT", "FORWARDING", "GENERAL_CONFIG", "INTERACTIVE_ANALYTICS", "INTERNAL",
            "INVENTORY", "LIMITS", "SHARED_DASHBOARD_URLS", "STATISTICS", "SYSTEM_MONITOR",
            "VROPS_INTEGRATION", "VSPHERE_INTEGRATION", "WEBHOOK_CONFIG");

    private final String permission;
    private final Access access;

    private Capability(String permission, Access access) {
        this.permission = permission;
        this.access = access;
    }

    /**
     * @param permission one of PERMISSIONS ("" only with access NONE, which asks for nothing)
     * @throws IllegalArgumentException for an unknown permission
     */
    public static Capability fromPermission(String permission, Access access) {
        Objects.requireNonNull(access, "access");
        if (!PERMISSIONS.contains(permission) && !("".equals(permission) && access == Access.NONE)) {
            throw new IllegalArgumentException("Unknown permission: " + permission);
        }
        return new Capability(permission, access);
    }

    public String getPermission() {
        return permission;
    }

    public Access getAccess() {
        return access;
    }

    /**
     * True when holding this capability satisfies the required one: a required access of NONE
     * is always satisfied, otherwise the permission must match with at least the access asked.
     */
    public boolean satisfies(Capability required) {
        return required.access == Access.NONE
                || (permission.equals(required.permission) && access.compareTo(required.access) >= 0);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Capability)) {
            return false;
        }
        Capability other = (Capability) o;
        return permission.equals(other.permission) && access == other.access;
    }

    @Override
    public int hashCode() {
        return Objects.hash(permission, access);
    }

    @Override
    public String toString() {
        return permission + ":" + access;
    }
}
