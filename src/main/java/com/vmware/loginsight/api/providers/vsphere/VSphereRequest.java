/*
 * Connection details and collection settings of a virtualization-manager integration.
 */
package com.vmware.loginsight.api.providers.vsphere;

public class VSphereRequest {
    private String hostname;
    private String username;
    /**
     * On update a blank password, like a blank username or hostname, keeps the stored value.
     */
    private String password;
    /**
     * Both flags are boxed: null leaves the stored setting unchanged and any value replaces it.
     * Switching configureNewEsxiHostsAutomatically from off to on points every current host here.
     */
    private Boolean collectEvents;
    private Boolean configureNewEsxiHostsAutomatically;

    public String getHostname() {
        return hostname;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Boolean getCollectEvents() {
        return collectEvents;
    }

    public Boolean getConfigureNewEsxiHostsAutomatically() {
        return configureNewEsxiHostsAutomatically;
    }
}
