/*
 * A client known to the inventory (a host that sends events), with one item per source it sends
 * from.
 */
package com.vmware.loginsight.inventory.item;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.inventory.InventoryElement;
import com.vmware.loginsight.inventory.source.InventorySource;
import com.vmware.loginsight.inventory.store.InventoryDataStore;

import java.util.ArrayList;
import java.util.List;

public class InventoryClient extends InventoryElement {
    private final String key;
    private final List<InventorySourceItem> items = new ArrayList<>();

    /**
     * @param key what the client is known by: the host name it sends events from
     */
    public InventoryClient(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public List<InventorySourceItem> getItems() throws ApiProvidersException {
        return items;
    }

    /** Adds the item and saves it; an item of the same source is replaced. */
    public void addItem(InventorySourceItem item) throws ApiProvidersException {
        items.removeIf(existing -> existing.getSource().getId().equals(item.getSource().getId()));
        items.add(item);
        item.attach(getInventory());
        getInventory().save(item);
    }

    /** Removes and deletes the item of that source, if the client has one. */
    public void removeSourceItem(InventorySource source) throws ApiProvidersException {
        for (InventorySourceItem item : items) {
            if (item.getSource().getId().equals(source.getId())) {
                items.remove(item);
                getInventory().getStore().removeItem(item);
                getInventory().notify("removed", item);
                return;
            }
        }
    }

    @Override
    public void saveTo(InventoryDataStore store) throws ApiProvidersException {
        store.saveClient(this);
    }

    @Override
    public String toString() {
        return "client " + key;
    }
}
