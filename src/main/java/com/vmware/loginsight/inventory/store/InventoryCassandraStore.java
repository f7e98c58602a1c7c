/*
 * Inventory data store kept in Cassandra.
 */
package com.vmware.loginsight.inventory.store;

import com.vmware.loginsight.cassandra.CassandraClient;
import com.vmware.loginsight.inventory.Inventory;

public class InventoryCassandraStore implements InventoryDataStore {
    private final Inventory inventory;
    private final CassandraClient client;

    public InventoryCassandraStore(Inventory inventory, CassandraClient client) {
        this.inventory = inventory;
        this.client = client;
    }
}
