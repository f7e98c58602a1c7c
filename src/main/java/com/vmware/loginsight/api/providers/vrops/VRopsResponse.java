/*
 * The stored operations-manager integration configuration, without its password.
 */
package com.vmware.loginsight.api.providers.vrops;

import com.vmware.loginsight.config.VropsConfig;

public class VRopsResponse {
    private String hostname;
    private String username;
    private Boolean enableAlertsIntegration;

    /**
     * Copies three values from the stored configuration and leaves the password out; config must
     * not be null, since each line dereferences it.
     */
    public VRopsResponse(VropsConfig config) {
        hostname = config.getHostname();
        username = config.getUsername();
        enableAlertsIntegration = config.getEnableAlertsIntegration();
    }
}
