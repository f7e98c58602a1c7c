/*
 * Knows the directories (local, Active Directory, identity servers) users can come from.
 */
package com.vmware.loginsight.database.dao;

import java.util.List;

public class DirectoryManager {
    private static final DirectoryManager INSTANCE = new DirectoryManager();

    public static DirectoryManager getInstance() {
        return INSTANCE;
    }

    /**
     * The names of the directories currently configured, which RBACUserDAO consults to resolve
     * users and their groups.
     */
    public List<String> makeDirectoryProviders() {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
