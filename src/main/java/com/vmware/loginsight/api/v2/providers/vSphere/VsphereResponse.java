/*
 * A stored virtualization-manager integration configuration, without its password; info,
 * warning and the hosts are filled when details are asked for.
 */
package com.vmware.loginsight.api.v2.providers.vSphere;

import com.vmware.loginsight.api.providers.vsphere.ConfigureEsxiRequest;
import com.vmware.loginsight.config.VsphereConfig;

import java.util.List;

public class VsphereResponse {
    private String identifier;
    private String hostname;
    private String username;
    private Boolean collectEvents;
    private Boolean configureNewEsxiHostsAutomatically;
    private String info;
    private String warning;
    private List<ConfigureEsxiRequest> hosts;

    public VsphereResponse() {
    }

    public VsphereResponse(VsphereConfig.VCenter vcenter) {
        identifier = vcenter.id;
        hostname = vcenter.hostname;
        username = vcenter.username;
        collectEvents = vcenter.collectEvents;
        configureNewEsxiHostsAutomatically = vcenter.configureNewEsxiHostsAutomatically;
    }

    /** This configuration with the outcome of a change: info and warning texts and the hosts. */
    public VsphereResponse withDetails(String info, String warning, List<ConfigureEsxiRequest> hosts) {
        this.info = info;
        this.warning = warning;
        this.hosts = hosts;
        return this;
    }

    public String getInfo() {
        return info == null ? "" : info;
    }

    public String getWarning() {
        return warning == null ? "" : warning;
    }
}
