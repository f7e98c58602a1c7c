/*
 * The operations-manager integration configuration after a change, without its password; info
 * and warning are filled when details are asked for.
 */
package com.vmware.loginsight.api.v2.providers.vrops;

import com.vmware.loginsight.api.providers.vrops.VRopsConfigResponse;
import com.vmware.loginsight.config.VropsConfig;

public class VRopsResponse {
    private String hostname;
    private String username;
    private Boolean enableAlertsIntegration;
    private String info;
    private String warning;

    public VRopsResponse(VropsConfig config, VRopsConfigResponse details) {
        hostname = config.getHostname();
        username = config.getUsername();
        enableAlertsIntegration = config.getEnableAlertsIntegration();
        if (details != null) {
            info = details.getInfo();
            warning = details.getWarning();
        }
    }
}
