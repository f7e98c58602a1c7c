/*
 * What a client holds for one source: the client's remote id there, a label, a detail URL and how
 * to send it alerts. Changes are grouped between startBatchUpdate and endBatchUpdate.
 */
package com.vmware.loginsight.inventory.item;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.inventory.InventoryElement;
import com.vmware.loginsight.inventory.source.InventorySource;
import com.vmware.loginsight.inventory.store.InventoryDataStore;

/**
 * An item is identified by its client id together with its source's id: InventoryClient.addItem
 * replaces by source id, and the store's removeItem deletes by the pair.
 */
public class InventorySourceItem extends InventoryElement {
    /**
     * This is the inventory's own InventorySource object (loadClients looks it up by id), so a
     * later change to that source's label or index name shows through this item.
     */
    private InventorySource source;
    /**
     * Fixed for the item's lifetime; loadClients passes the owning client's key, and it is half of
     * the key the stored row is found and deleted by.
     */
    private String clientId;
    private String remoteId;
    private String label;
    private String detailUrl;
    private String alertUrl;
    private String alertHttpMethod;

    /**
     * No argument is checked and changed() is not called, so building an item records nothing; it
     * is stored only when saved, as InventoryClient.addItem does.
     */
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

    /**
     * Only the remote id, label and the three URL and alert values can change; the client id and
     * source have no setters, so an item's identity stays fixed.
     */
    public void setRemoteId(String remoteId) throws ApiProvidersException {
        this.remoteId = remoteId;
        changed();
    }

    public void setLabel(String label) throws ApiProvidersException {
        this.label = label;
        changed();
    }

    public void setDetailUrl(String detailUrl) throws ApiProvidersException {
        this.detailUrl = detailUrl;
        changed();
    }

    public void setAlertUrl(String alertUrl) throws ApiProvidersException {
        this.alertUrl = alertUrl;
        changed();
    }

    public void setAlertHttpMethod(String alertHttpMethod) throws ApiProvidersException {
        this.alertHttpMethod = alertHttpMethod;
        changed();
    }

    public String getClientId() {
        return clientId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getLabel() {
        return label;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getAlertUrl() {
        return alertUrl;
    }

    public String getAlertHttpMethod() {
        return alertHttpMethod;
    }

    /**
     * The store writes all seven values at once under the client id and source id, so any single
     * change rewrites the whole row.
     */
    @Override
    public void saveTo(InventoryDataStore store) throws ApiProvidersException {
        store.saveItem(this);
    }

    /**
     * Reads source.getId(), so an item built with a null source throws NullPointerException when
     * printed.
     */
    @Override
    public String toString() {
        return "item of client " + clientId + " for source " + source.getId();
    }
}
