/*
 * Body a node sends to report its upgrade status.
 */
package com.vmware.loginsight.upgrade;

import com.vmware.loginsight.database.dao.upgrade.UpgradeStatus;

public class UpgradeSetStatusRequest {
    public UpgradeStatus status;
    public String message;

    public UpgradeSetStatusRequest() {
    }
}
