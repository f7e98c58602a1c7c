/*
 * Body of a create or update of a shared dashboard URL: its short name, the dashboard URL it
 * stands for and its owner.
 */
package com.vmware.loginsight.api.providers.sharedDashboard;

import java.util.UUID;

public class SharedDashboardUrlRequest {
    private String shortName;
    private String url;
    private UUID ownerId;

    public String getShortName() {
        return shortName;
    }

    public String getUrl() {
        return url;
    }

    public UUID getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(UUID ownerId) {
        this.ownerId = ownerId;
    }
}
