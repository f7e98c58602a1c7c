/*
 * Result of a configuration change: info and warning texts, empty when there is nothing to say.
 */
package com.vmware.loginsight.api.providers.vrops;

public class VRopsConfigResponse {
    private String info = "";
    private String warning = "";

    public VRopsConfigResponse() {
    }

    public VRopsConfigResponse(String info, String warning) {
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
