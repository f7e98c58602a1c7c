/*
 * The event forwarders whose statistics are reset.
 */
package com.vmware.loginsight.api.providers.forwarding;

import java.util.List;

public class EventForwarderResetRequest {
    private List<String> ids;

    public List<String> getIds() {
        return ids;
    }
}
