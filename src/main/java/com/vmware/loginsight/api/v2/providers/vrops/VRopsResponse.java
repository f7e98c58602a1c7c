/*
 * The operations-manager integration configuration after a change, without its password; info
 * and warning are filled when details are asked for.
 */
package com.vmware.loginsight.api.v2.providers.vrops;

public class VRopsResponse {
    private String hostname;
    private String username;
    private Boolean enableAlertsIntegration;
    private String info;
    private String warning;
}
