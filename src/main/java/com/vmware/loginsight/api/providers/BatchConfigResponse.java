/*
 * Outcome of a batch of configuration changes: an overall HTTP status and one entry per item
 * that did not succeed.
 */
package com.vmware.loginsight.api.providers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BatchConfigResponse {
    private int status;
    private List<Map<String, Object>> multistatus = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Map<String, Object>> getMultistatus() {
        return multistatus;
    }
}
