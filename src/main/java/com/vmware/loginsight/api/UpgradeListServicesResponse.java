/*
 * The services running on this node, as listed for an upgrade.
 */
package com.vmware.loginsight.api;

import java.util.List;

public class UpgradeListServicesResponse {
    private List<String> services;

    public UpgradeListServicesResponse(List<String> services) {
        this.services = services;
    }
}
