/*
 * Body of an inventory request (see InventoryController), bound by field.
 */
package controllers;

public class InventorySettingsRequest {
    public long queryTimeoutMillis;
    public long pollingIntervalMillis;
    public long clientUpdateIntervalMillis;
    public long clientExpireSeconds;
    public int maxClients;
}
