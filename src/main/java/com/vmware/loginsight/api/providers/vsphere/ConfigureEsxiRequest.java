/*
 * Log forwarding settings of one host under a virtualization-manager integration.
 */
package com.vmware.loginsight.api.providers.vsphere;

public class ConfigureEsxiRequest {
    private String esxiHost;
    private Boolean configure;
    private String protocol;

    public void setEsxiHost(String esxiHost) {
        this.esxiHost = esxiHost;
    }
}
