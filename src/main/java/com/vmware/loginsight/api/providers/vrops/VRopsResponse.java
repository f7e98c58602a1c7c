/*
 * The stored operations-manager integration configuration, without its password.
 */
package com.vmware.loginsight.api.providers.vrops;

public class VRopsResponse {
    private String hostname;
    private String username;
    private Boolean enableAlertsIntegration;
}
