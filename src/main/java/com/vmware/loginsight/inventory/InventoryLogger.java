/*
 * Inventory listener that logs the changes made to an inventory.
 */
package com.vmware.loginsight.inventory;

import com.vmware.loginsight.lib.CustomLogger;

import org.apache.logging.log4j.Logger;

public class InventoryLogger {
    private static final Logger logger = CustomLogger.getLogger(InventoryLogger.class);

    /**
     * @param change what happened ("saved", "removed")
     * @param element what it happened to
     */
    public void changed(String change, Object element) {
        logger.info("Inventory: {} {}", change, element);
    }
}
