/*
 * The inventory: the sources clients send from, the clients with their per-source items, and the
 * inventory settings, loaded lazily from a data store and reported to listeners when changed.
 */
package com.vmware.loginsight.inventory;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.inventory.item.InventoryClient;
import com.vmware.loginsight.inventory.source.InventorySource;
import com.vmware.loginsight.inventory.store.InventoryDataStore;

import java.util.List;

public class Inventory {

    public void setLazyLoadDataStore(InventoryDataStore store) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void listen(InventoryLogger listener) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public List<InventorySource> getSources() throws ApiProvidersException {
        throw notImplemented();
    }

    public void addSource(InventorySource source) throws ApiProvidersException {
        throw notImplemented();
    }

    public void removeSource(InventorySource source) throws ApiProvidersException {
        throw notImplemented();
    }

    public List<InventoryClient> getAllClients() throws ApiProvidersException {
        throw notImplemented();
    }

    /**
     * The client with that key, or null when there is none.
     */
    public InventoryClient getClientByKey(String key) throws ApiProvidersException {
        throw notImplemented();
    }

    public InventorySettings getSettings() throws ApiProvidersException {
        throw notImplemented();
    }

    /**
     * Releases the data store and the listeners.
     */
    public void cleanup() throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
