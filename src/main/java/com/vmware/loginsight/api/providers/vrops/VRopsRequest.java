/*
 * Connection details of the operations-manager integration, as sent by clients.
 */
package com.vmware.loginsight.api.providers.vrops;

/**
 * Carries the password, which VRopsResponse leaves out.
 */
public class VRopsRequest {
    private String hostname;
    private String username;
    private String password;
    /**
     * Boxed, so a body that leaves it out gives null rather than false; readers have to handle
     * null as unset.
     */
    private Boolean enableAlertsIntegration;

    public String getHostname() {
        return hostname;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Boolean getEnableAlertsIntegration() {
        return enableAlertsIntegration;
    }
}
