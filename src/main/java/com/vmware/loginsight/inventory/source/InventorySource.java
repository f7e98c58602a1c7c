/*
 * A source of the inventory: its id, the index name its events are stored under and its label.
 * Changes are grouped between startBatchUpdate and endBatchUpdate.
 */
package com.vmware.loginsight.inventory.source;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.inventory.InventoryElement;
import com.vmware.loginsight.inventory.store.InventoryDataStore;

public class InventorySource extends InventoryElement {
    private String id;
    private String indexName;
    private String label;

    public InventorySource(String id, String indexName, String label) {
        this.id = id;
        this.indexName = indexName;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getLabel() {
        return label;
    }

    public void setIndexName(String indexName) throws ApiProvidersException {
        this.indexName = indexName;
        changed();
    }

    public void setLabel(String label) throws ApiProvidersException {
        this.label = label;
        changed();
    }

    @Override
    public void saveTo(InventoryDataStore store) throws ApiProvidersException {
        store.saveSource(this);
    }

    @Override
    public String toString() {
        return "source " + id;
    }
}
