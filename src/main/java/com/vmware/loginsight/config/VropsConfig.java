/*
 * Settings section of the operations-manager integration.
 */
package com.vmware.loginsight.config;

/**
 * Holds the operations-manager connection settings; its two constructors differ in the enabled
 * flag and the values they start from.
 */
public class VropsConfig implements IConfigSectionHandler {
    private boolean enabled = false;
    private String hostname = "";
    private String username = "";
    private String password = "";
    private boolean enableAlertsIntegration = false;

    /**
     * Keeps the field defaults: disabled, empty strings and alerts integration off.
     */
    public VropsConfig() {
    }

    /**
     * Configuring a connection always enables it; the arguments are stored without checks.
     */
    public VropsConfig(String hostname, String username, String password, boolean enableAlertsIntegration) {
        this.enabled = true;
        this.hostname = hostname;
        this.username = username;
        this.password = password;
        this.enableAlertsIntegration = enableAlertsIntegration;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getHostname() {
        return hostname;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean getEnableAlertsIntegration() {
        return enableAlertsIntegration;
    }
}
