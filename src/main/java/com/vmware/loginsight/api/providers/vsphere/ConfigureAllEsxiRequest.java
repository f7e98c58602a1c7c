/*
 * Log forwarding settings applied to every host under a virtualization-manager integration.
 */
package com.vmware.loginsight.api.providers.vsphere;

public class ConfigureAllEsxiRequest {
    private Boolean configure;
    private String protocol;

    public Boolean getConfigure() {
        return configure;
    }

    public String getProtocol() {
        return protocol;
    }
}
