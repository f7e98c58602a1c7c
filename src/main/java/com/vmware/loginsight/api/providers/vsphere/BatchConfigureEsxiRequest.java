/*
 * Log forwarding settings for several hosts of the integration named by uuid.
 */
package com.vmware.loginsight.api.providers.vsphere;

import java.util.List;
import java.util.UUID;

public class BatchConfigureEsxiRequest {
    private UUID uuid;
    private List<ConfigureEsxiRequest> hosts;

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
}
