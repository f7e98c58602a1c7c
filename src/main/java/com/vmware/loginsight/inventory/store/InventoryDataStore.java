/*
 * Where an inventory loads its sources, clients and settings from and saves their changes.
 */
package com.vmware.loginsight.inventory.store;

public interface InventoryDataStore {
}
