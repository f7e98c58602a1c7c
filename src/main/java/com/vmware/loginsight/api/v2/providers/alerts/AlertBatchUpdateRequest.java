/*
 * Body of a batch change of alert subscriptions: the alerts to enable (subscribe) or disable.
 */
package com.vmware.loginsight.api.v2.providers.alerts;

import java.util.List;
import java.util.UUID;

public class AlertBatchUpdateRequest {
    private List<UUID> alertIds;
    private boolean subscribe;

    public List<UUID> getAlertIds() {
        return alertIds;
    }

    public boolean isSubscribe() {
        return subscribe;
    }
}
