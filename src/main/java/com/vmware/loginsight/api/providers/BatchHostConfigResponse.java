/*
 * Outcome of a batch of host configuration changes: one entry per host that did not succeed.
 */
package com.vmware.loginsight.api.providers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BatchHostConfigResponse {
    private List<Map<String, Object>> multistatus = new ArrayList<>();

    public List<Map<String, Object>> getMultistatus() {
        return multistatus;
    }
}
