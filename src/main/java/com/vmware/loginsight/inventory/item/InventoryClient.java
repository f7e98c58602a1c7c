/*
 * A client known to the inventory, with one item per source it sends from.
 */
package com.vmware.loginsight.inventory.item;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.inventory.source.InventorySource;

import java.util.List;

public class InventoryClient {

    public List<InventorySourceItem> getItems() throws ApiProvidersException {
        throw notImplemented();
    }

    public void addItem(InventorySourceItem item) throws ApiProvidersException {
        throw notImplemented();
    }

    public void removeSourceItem(InventorySource source) throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
