/*
 * Status of an upgrade, for the cluster or one node.
 */
package com.vmware.loginsight.database.dao.upgrade;

public enum UpgradeStatus {
    Pending,
    Cancelled
}
