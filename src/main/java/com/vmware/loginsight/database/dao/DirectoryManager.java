/*
 * Knows the directories (local, Active Directory, identity servers) users can come from.
 */
package com.vmware.loginsight.database.dao;

import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.config.AuthenticationConfig;
import com.vmware.loginsight.config.MissingConfigurationException;

import java.util.ArrayList;
import java.util.List;

public class DirectoryManager {
    /** The directory of the accounts stored in the database. */
    public static final String LOCAL = "Local";
    /** The Active Directory of AuthenticationConfig. */
    public static final String ACTIVE_DIRECTORY = "ActiveDirectory";
    /** The VIDB identity server of AuthenticationConfig. */
    public static final String VIDB = "VIDB";

    private static final DirectoryManager INSTANCE = new DirectoryManager();

    public static DirectoryManager getInstance() {
        return INSTANCE;
    }

    /**
     * The names of the directories currently configured, which RBACUserDAO consults to resolve
     * users and their groups: the local one, and Active Directory and VIDB once they are enabled.
     */
    public List<String> makeDirectoryProviders() {
        List<String> providers = new ArrayList<>(List.of(LOCAL));
        try {
            AuthenticationConfig config = APIConfigManager.getInstance().getAuthenticationConfig();
            if (config.getADAuthConfig().isEnabled()) {
                providers.add(ACTIVE_DIRECTORY);
            }
            if (config.getVIDBAuthConfig().isEnabled()) {
                providers.add(VIDB);
            }
        } catch (MissingConfigurationException e) {
            // Without a readable configuration only the local directory is known.
        }
        return providers;
    }
}
