/*
 * The inventory: the sources clients send from, the clients with their per-source items, and the
 * inventory settings, loaded lazily from a data store and reported to listeners when changed.
 */
package com.vmware.loginsight.inventory;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.inventory.item.InventoryClient;
import com.vmware.loginsight.inventory.source.InventorySource;
import com.vmware.loginsight.inventory.store.InventoryDataStore;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<InventoryLogger> listeners = new ArrayList<>();
    private InventoryDataStore store;
    private List<InventorySource> sources;
    private List<InventoryClient> clients;
    private InventorySettings settings;

    /** The store the sources, clients and settings are read from on first use, and saved to. */
    public void setLazyLoadDataStore(InventoryDataStore store) {
        this.store = store;
    }

    public void listen(InventoryLogger listener) {
        listeners.add(listener);
    }

    public List<InventorySource> getSources() throws ApiProvidersException {
        if (sources == null) {
            sources = attachAll(store.loadSources());
        }
        return sources;
    }

    public void addSource(InventorySource source) throws ApiProvidersException {
        getSources().add(source);
        source.attach(this);
        save(source);
    }

    /** Removes the source and every client's item for it. */
    public void removeSource(InventorySource source) throws ApiProvidersException {
        for (InventoryClient client : getAllClients()) {
            client.removeSourceItem(source);
        }
        store.removeSource(source);
        getSources().remove(source);
        notify("removed", source);
    }

    public List<InventoryClient> getAllClients() throws ApiProvidersException {
        if (clients == null) {
            clients = attachAll(store.loadClients());
            for (InventoryClient client : clients) {
                attachAll(client.getItems());
            }
        }
        return clients;
    }

    /**
     * The client with that key, or null when there is none.
     */
    public InventoryClient getClientByKey(String key) throws ApiProvidersException {
        for (InventoryClient client : getAllClients()) {
            if (client.getKey().equals(key)) {
                return client;
            }
        }
        return null;
    }

    /** Registers a host that sends events; a client already known by its key is kept as it is. */
    public void addClient(InventoryClient client) throws ApiProvidersException {
        if (getClientByKey(client.getKey()) == null) {
            getAllClients().add(client);
            client.attach(this);
            save(client);
        }
    }

    public InventorySettings getSettings() throws ApiProvidersException {
        if (settings == null) {
            settings = store.loadSettings();
            settings.attach(this);
        }
        return settings;
    }

    /** Writes the element to the store and tells the listeners. */
    public void save(InventoryElement element) throws ApiProvidersException {
        element.saveTo(store);
        notify("saved", element);
    }

    /** Tells the listeners of a change that did not go through save. */
    public void notify(String change, Object element) {
        for (InventoryLogger listener : listeners) {
            listener.changed(change, element);
        }
    }

    /** The store this inventory loads from and saves to. */
    public InventoryDataStore getStore() {
        return store;
    }

    /**
     * Releases the data store and the listeners.
     */
    public void cleanup() throws ApiProvidersException {
        store = null;
        listeners.clear();
        sources = null;
        clients = null;
        settings = null;
    }

    private <T extends InventoryElement> List<T> attachAll(List<T> elements) {
        for (T element : elements) {
            element.attach(this);
        }
        return elements;
    }
}
