/*
 * Log forwarding settings for several hosts of the integration named by uuid.
 */
package com.vmware.loginsight.api.providers.vsphere;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BatchConfigureEsxiRequest {
    private UUID uuid;
    private List<ConfigureEsxiRequest> hosts = new ArrayList<>();

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<ConfigureEsxiRequest> getHosts() {
        return hosts == null ? List.of() : hosts;
    }
}
