/*
 * What a client holds for one source: the client's remote id there, a label, a detail URL and how
 * to send it alerts. Changes are grouped between startBatchUpdate and endBatchUpdate.
 */
package com.vmware.loginsight.inventory.item;

import com.vmware.loginsight.inventory.source.InventorySource;

public class InventorySourceItem {
    private InventorySource source;
    private String clientId;
    private String remoteId;
    private String label;
    private String detailUrl;
    private String alertUrl;
    private String alertHttpMethod;

    public InventorySourceItem(InventorySource source, String clientId, String remoteId, String label,
                               String detailUrl, String alertUrl, String alertHttpMethod) {
        this.source = source;
        this.clientId = clientId;
        this.remoteId = remoteId;
        this.label = label;
        this.detailUrl = detailUrl;
        this.alertUrl = alertUrl;
        this.alertHttpMethod = alertHttpMethod;
    }

    public InventorySource getSource() {
        return source;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setAlertUrl(String alertUrl) {
        this.alertUrl = alertUrl;
    }

    public void setAlertHttpMethod(String alertHttpMethod) {
        this.alertHttpMethod = alertHttpMethod;
    }

    public void startBatchUpdate() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void endBatchUpdate() {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
