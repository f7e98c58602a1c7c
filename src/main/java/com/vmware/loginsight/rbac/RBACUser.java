/*
 * A local account (UI or API user) with the roles it holds.
 */
package com.vmware.loginsight.rbac;

import java.util.List;
import java.util.UUID;

public class RBACUser {
    private final UUID id;
    private final String userName;
    private final String apiKey;
    private final List<RBACGroup> groups;

    /**
     * @param groups the user's roles, or null when they were not loaded
     */
    public RBACUser(UUID id, String userName, String apiKey, List<RBACGroup> groups) {
        this.id = id;
        this.userName = userName;
        this.apiKey = apiKey;
        this.groups = groups == null ? null : List.copyOf(groups);
    }

    public UUID getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    /** The secret API users sign requests with. */
    public String getApiKey() {
        return apiKey;
    }

    /**
     * @throws RBACException when the user's roles were not loaded
     */
    public List<RBACGroup> getGroups() throws RBACException {
        if (groups == null) {
            throw new RBACException("Roles of user " + userName + " were not loaded");
        }
        return groups;
    }

    /**
     * True when the capability asks for no access or one of the user's roles grants it; false
     * otherwise when the roles were not loaded.
     */
    public boolean hasCapability(Capability required) {
        return required.getAccess() == Capability.Access.NONE
                || (groups != null && groups.stream().anyMatch(g -> g.hasCapability(required)));
    }
}
