/*
 * Decodes serialized stat values.
 */
package com.vmware.loginsight.stats;

import java.util.Collection;
import java.util.Map;

public class StatDeserializer {

    /**
     * Event forwarder counters, by forwarder and counter name, summed over the given values.
     */
    public static Map<String, Map<String, Long>> deserializeToEventForwarderStatus(Collection<String> values) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
