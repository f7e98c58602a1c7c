/*
 * Configuration section for authentication through a VIDB identity server.
 */
package com.vmware.loginsight.config;

/**
 * Holds the identity-server settings, off by default with an empty host and tenant and port 443;
 * VIDMAuthenticationConfig extends it, so these fields and defaults apply there too.
 */
public class VIDBAuthenticationConfig implements IConfigSectionHandler {
    private boolean enabled;
    private String hostname = "";
    private int port = 443;
    private String tenant = "";

    public boolean isEnabled() {
        return enabled;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public String getTenant() {
        return tenant;
    }
}
