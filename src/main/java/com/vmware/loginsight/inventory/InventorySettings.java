/*
 * Settings of the inventory: query timeout, polling and client update intervals, client expiry and
 * the most clients kept. Changes are grouped between startBatchUpdate and endBatchUpdate.
 */
package com.vmware.loginsight.inventory;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.inventory.store.InventoryDataStore;

/**
 * The field initializers are the defaults, and loadSettings in the Cassandra store returns them
 * unchanged when no settings row is stored, e.g. a query timeout of 30000 ms and at most 1000
 * clients.
 */
public class InventorySettings extends InventoryElement {
    private long queryTimeoutMillis = 30000;
    private long pollingIntervalMillis = 60000;
    private long clientUpdateIntervalMillis = 60000;
    /**
     * This one value is in seconds rather than milliseconds: 86400 s is 24 hours.
     */
    private long clientExpireSeconds = 86400;
    private int maxClients = 1000;

    public long getQueryTimeoutMillis() {
        return queryTimeoutMillis;
    }

    public long getPollingIntervalMillis() {
        return pollingIntervalMillis;
    }

    public long getClientUpdateIntervalMillis() {
        return clientUpdateIntervalMillis;
    }

    public long getClientExpireSeconds() {
        return clientExpireSeconds;
    }

    public int getMaxClients() {
        return maxClients;
    }

    /**
     * Each setter stores the value before calling changed(), so changed() already sees the new
     * value; nothing checks the range, so zero or negative values are kept as given.
     */
    public void setQueryTimeoutMillis(long queryTimeoutMillis) throws ApiProvidersException {
        this.queryTimeoutMillis = queryTimeoutMillis;
        changed();
    }

    public void setPollingIntervalMillis(long pollingIntervalMillis) throws ApiProvidersException {
        this.pollingIntervalMillis = pollingIntervalMillis;
        changed();
    }

    public void setClientUpdateIntervalMillis(long clientUpdateIntervalMillis) throws ApiProvidersException {
        this.clientUpdateIntervalMillis = clientUpdateIntervalMillis;
        changed();
    }

    public void setClientExpireSeconds(long clientExpireSeconds) throws ApiProvidersException {
        this.clientExpireSeconds = clientExpireSeconds;
        changed();
    }

    public void setMaxClients(int maxClients) throws ApiProvidersException {
        this.maxClients = maxClients;
        changed();
    }

    /**
     * The whole object is handed over, and the Cassandra store writes all five values into one
     * row, so saving after any single setter rewrites every setting.
     */
    @Override
    public void saveTo(InventoryDataStore store) throws ApiProvidersException {
        store.saveSettings(this);
    }

    /**
     * Fixed text without the values, so where the object is printed, e.g. by InventoryLogger's
     * "Inventory: {} {}", it reads only as "settings".
     */
    @Override
    public String toString() {
        return "settings";
    }
}
