/*
 * Settings section of authentication; holds the Active Directory, VIDM and identity-server (VIDB)
 * settings.
 */
package com.vmware.loginsight.config;

/**
 * Groups the authentication settings into Active Directory, VIDM and VIDB parts, each created with
 * its own defaults, so every getter returns a non-null object until a setter replaces it.
 * ConfigWriter writes the section through these three fields, and DirectoryManager reads the AD
 * and VIDB enabled flags from it.
 */
public class AuthenticationConfig implements IConfigSectionHandler {
    private VIDBAuthenticationConfig vidbAuthConfig = new VIDBAuthenticationConfig();
    private ADAuthenticationConfig adAuthConfig = new ADAuthenticationConfig();
    private VIDMAuthenticationConfig vidmAuthConfig = new VIDMAuthenticationConfig();

    public VIDBAuthenticationConfig getVIDBAuthConfig() {
        return vidbAuthConfig;
    }

    public void setVIDBAuthConfig(VIDBAuthenticationConfig vidbAuthConfig) {
        this.vidbAuthConfig = vidbAuthConfig;
    }

    public ADAuthenticationConfig getADAuthConfig() {
        return adAuthConfig;
    }

    public void setADAuthConfig(ADAuthenticationConfig adAuthConfig) {
        this.adAuthConfig = adAuthConfig;
    }

    public VIDMAuthenticationConfig getVIDMAuthConfig() {
        return vidmAuthConfig;
    }

    public void setVIDMAuthConfig(VIDMAuthenticationConfig vidmAuthConfig) {
        this.vidmAuthConfig = vidmAuthConfig;
    }
}
