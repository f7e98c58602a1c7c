/*
 * Result of a configuration change: info and warning texts, empty when there is nothing to say.
 */
package com.vmware.loginsight.api.providers.vsphere;

public class VSphereConfigResponse {
    private String info = "";
    private String warning = "";

    public VSphereConfigResponse() {
    }

    public VSphereConfigResponse(String info, String warning) {
        this.info = info;
        this.warning = warning;
    }

    public String getInfo() {
        return info;
    }

    public String getWarning() {
        return warning;
    }
}
