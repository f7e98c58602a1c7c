/*
 * Settings section of the operations-manager integration.
 */
package com.vmware.loginsight.config;

public class VropsConfig implements IConfigSectionHandler {
    private boolean enabled = false;
    private String hostname = "";
    private String username = "";
    private String password = "";
    private boolean enableAlertsIntegration = false;

    public boolean getEnabled() {
        return enabled;
    }
}
