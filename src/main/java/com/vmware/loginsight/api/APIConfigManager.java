/*
 * Holds the configuration sections read from the configuration file, and re-reads the file when
 * it changes.
 */
package com.vmware.loginsight.api;

import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.AuthenticationConfig;
import com.vmware.loginsight.config.ConfigurationException;
import com.vmware.loginsight.config.IConfigSectionHandler;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.config.SecurityConfig;
import com.vmware.loginsight.config.VropsConfig;

import java.util.List;

public class APIConfigManager {
    private static final APIConfigManager instance = new APIConfigManager();

    public static APIConfigManager getInstance() {
        return instance;
    }

    /**
     * The current section of the given class.
     */
    public <T extends IConfigSectionHandler> T getConfiguration(Class<T> sectionClass)
            throws MissingConfigurationException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Replaces the current sections of the same classes by the given ones; persist also writes
     * them to the configuration file.
     */
    public void reconfigure(List<IConfigSectionHandler> sections, boolean persist) throws ConfigurationException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public ApiServerConfig getApiConfig() throws MissingConfigurationException {
        return getConfiguration(ApiServerConfig.class);
    }

    public AuthenticationConfig getAuthenticationConfig() throws MissingConfigurationException {
        return getConfiguration(AuthenticationConfig.class);
    }

    public SecurityConfig getSecurityConfig() throws MissingConfigurationException {
        return getConfiguration(SecurityConfig.class);
    }

    public VropsConfig getVRopsConfig() throws MissingConfigurationException {
        return getConfiguration(VropsConfig.class);
    }
}
