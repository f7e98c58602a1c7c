/*
 * Several event forwarders added at once; adds their number to the forwarder count.
 */
package com.vmware.loginsight.api.providers.forwarding;

import com.vmware.loginsight.config.Limitable;

import java.util.ArrayList;
import java.util.List;

public class EventForwarderRequestBatch implements Limitable {
    private List<EventForwarderRequest> forwarders = new ArrayList<>();

    @Override
    public int getValue() {
        return forwarders == null ? 0 : forwarders.size();
    }

    public List<EventForwarderRequest> getForwarders() {
        return forwarders;
    }
}
