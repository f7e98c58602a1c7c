/*
 * Where an inventory loads its sources, clients and settings from and saves their changes.
 */
package com.vmware.loginsight.inventory.store;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.inventory.InventorySettings;
import com.vmware.loginsight.inventory.item.InventoryClient;
import com.vmware.loginsight.inventory.item.InventorySourceItem;
import com.vmware.loginsight.inventory.source.InventorySource;

import java.util.List;

public interface InventoryDataStore {

    List<InventorySource> loadSources() throws ApiProvidersException;

    /** The clients, each with its items. */
    List<InventoryClient> loadClients() throws ApiProvidersException;

    /** The stored settings, or the defaults when none are stored. */
    InventorySettings loadSettings() throws ApiProvidersException;

    void saveSource(InventorySource source) throws ApiProvidersException;

    void removeSource(InventorySource source) throws ApiProvidersException;

    void saveClient(InventoryClient client) throws ApiProvidersException;

    void saveItem(InventorySourceItem item) throws ApiProvidersException;

    void removeItem(InventorySourceItem item) throws ApiProvidersException;

    void saveSettings(InventorySettings settings) throws ApiProvidersException;
}
