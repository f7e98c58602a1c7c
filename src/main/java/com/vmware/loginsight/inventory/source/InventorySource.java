/*
 * A source of the inventory: its id, the index name its events are stored under and its label.
 * Changes are grouped between startBatchUpdate and endBatchUpdate.
 */
package com.vmware.loginsight.inventory.source;

public class InventorySource {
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

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void startBatchUpdate() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void endBatchUpdate() {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
