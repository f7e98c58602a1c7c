/*
 * An alert as returned by the alerts API.
 */
package com.vmware.loginsight.api.v2.providers.alerts;

import java.util.UUID;

public class AlertsResponse {
    private UUID id;

    public AlertsResponse(UUID id) {
        this.id = id;
    }
}
