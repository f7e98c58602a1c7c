/*
 * Settings section holding the configured event forwarders; counted against
 * Limit.MAX_LOG_FORWARDER_COUNT_LIMIT.
 */
package com.vmware.loginsight.config;

import com.vmware.loginsight.api.providers.forwarding.EventForwarderRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the configured forwarders and counts them for Limitable: with 10 stored and a maximum of
 * 10, checkLimit for one more gives a total of 11, which exceeds the maximum and fails.
 */
public class EventForwardingConfig implements IConfigSectionHandler, Limitable {
    private List<EventForwarderRequest> forwarders = new ArrayList<>();

    @Override
    public int getValue() {
        return forwarders.size();
    }

    public List<EventForwarderRequest> getForwarders() {
        return forwarders;
    }
}
