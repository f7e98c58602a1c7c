/*
 * Knows the directories (local, Active Directory, identity servers) users can come from.
 */
package com.vmware.loginsight.database.dao;

import java.util.List;

public class DirectoryManager {
    /** The directory of the accounts stored in the database. */
    public static final String LOCAL = "Local";

    private static final DirectoryManager INSTANCE = new DirectoryManager();

    public static DirectoryManager getInstance() {
        return INSTANCE;
    }

    /**
     * The names of the directories currently configured, which RBACUserDAO consults to resolve
     * users and their groups. Only the local directory exists for now.
     */
    public List<String> makeDirectoryProviders() {
        return List.of(LOCAL);
    }
}
