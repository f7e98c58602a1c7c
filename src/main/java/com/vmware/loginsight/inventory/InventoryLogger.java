/*
 * Inventory listener that logs the changes made to an inventory.
 */
package com.vmware.loginsight.inventory;

public class InventoryLogger {
}
