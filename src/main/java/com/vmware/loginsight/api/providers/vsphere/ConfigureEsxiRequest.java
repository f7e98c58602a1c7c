/*
 * Log forwarding settings of one host under a virtualization-manager integration.
 */
package com.vmware.loginsight.api.providers.vsphere;

public class ConfigureEsxiRequest {
    private String esxiHost;
    /**
     * Boxed; VsphereProvider configures forwarding only for Boolean.TRUE, so null and false both
     * stop forwarding to this server.
     */
    private Boolean configure;
    private String protocol;

    public ConfigureEsxiRequest() {
    }

    /**
     * VsphereProvider.describe builds these as output: configure tells whether the host's syslog
     * target points at this server, and protocol is that target's scheme or null.
     */
    public ConfigureEsxiRequest(String esxiHost, Boolean configure, String protocol) {
        this.esxiHost = esxiHost;
        this.configure = configure;
        this.protocol = protocol;
    }

    public void setEsxiHost(String esxiHost) {
        this.esxiHost = esxiHost;
    }

    public String getEsxiHost() {
        return esxiHost;
    }

    public Boolean getConfigure() {
        return configure;
    }

    public String getProtocol() {
        return protocol;
    }
}
