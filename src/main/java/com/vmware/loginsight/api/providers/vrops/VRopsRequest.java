/*
 * Connection details of the operations-manager integration, as sent by clients.
 */
package com.vmware.loginsight.api.providers.vrops;

public class VRopsRequest {
    private String hostname;
    private String username;
    private String password;
    private Boolean enableAlertsIntegration;
}
