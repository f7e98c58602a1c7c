/*
 * Settings of the inventory: query timeout, polling and client update intervals, client expiry and
 * the most clients kept. Changes are grouped between startBatchUpdate and endBatchUpdate.
 */
package com.vmware.loginsight.inventory;

public class InventorySettings {
    private long queryTimeoutMillis = 30000;
    private long pollingIntervalMillis = 60000;
    private long clientUpdateIntervalMillis = 60000;
    private long clientExpireSeconds = 86400;
    private int maxClients = 1000;

    public void startBatchUpdate() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void endBatchUpdate() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void setQueryTimeoutMillis(long queryTimeoutMillis) {
        this.queryTimeoutMillis = queryTimeoutMillis;
    }

    public void setPollingIntervalMillis(long pollingIntervalMillis) {
        this.pollingIntervalMillis = pollingIntervalMillis;
    }

    public void setClientUpdateIntervalMillis(long clientUpdateIntervalMillis) {
        this.clientUpdateIntervalMillis = clientUpdateIntervalMillis;
    }

    public void setClientExpireSeconds(long clientExpireSeconds) {
        this.clientExpireSeconds = clientExpireSeconds;
    }

    public void setMaxClients(int maxClients) {
        this.maxClients = maxClients;
    }
}
