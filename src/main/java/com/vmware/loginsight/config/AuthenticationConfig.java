/*
 * Settings section of authentication; holds the identity-server (VIDB) settings.
 */
package com.vmware.loginsight.config;

public class AuthenticationConfig implements IConfigSectionHandler {
    private VIDBAuthenticationConfig vidbAuthConfig = new VIDBAuthenticationConfig();

    public VIDBAuthenticationConfig getVIDBAuthConfig() {
        return vidbAuthConfig;
    }
}
