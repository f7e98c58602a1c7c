/*
 * A part of an inventory that is saved to the inventory's data store when it changes. Changes
 * made between startBatchUpdate and endBatchUpdate are saved once, at the end of the batch.
 */
package com.vmware.loginsight.inventory;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.inventory.store.InventoryDataStore;

public abstract class InventoryElement {
    @JsonIgnore
    private Inventory inventory;
    @JsonIgnore
    private int batchDepth;
    @JsonIgnore
    private boolean changedInBatch;

    /** Writes this element to the store. */
    public abstract void saveTo(InventoryDataStore store) throws ApiProvidersException;

    /** Makes this element part of the inventory, which saves its later changes. */
    public void attach(Inventory inventory) {
        this.inventory = inventory;
    }

    protected Inventory getInventory() {
        return inventory;
    }

    public void startBatchUpdate() {
        batchDepth++;
    }

    public void endBatchUpdate() throws ApiProvidersException {
        if (batchDepth > 0 && --batchDepth == 0 && changedInBatch) {
            changedInBatch = false;
            changed();
        }
    }

    /** Saves the element now, or at the end of the batch under way. */
    protected void changed() throws ApiProvidersException {
        if (batchDepth > 0) {
            changedInBatch = true;
        } else if (inventory != null) {
            inventory.save(this);
        }
    }
}
