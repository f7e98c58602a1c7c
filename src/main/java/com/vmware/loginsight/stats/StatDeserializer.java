/*
 * Decodes serialized stat values.
 */
package com.vmware.loginsight.stats;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class StatDeserializer {
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Event forwarder counters, by forwarder and counter name, summed over the given values. A value
     * holds a JSON object of forwarder ids to objects of counter names to numbers; values of another
     * form hold no forwarder counters.
     */
    public static Map<String, Map<String, Long>> deserializeToEventForwarderStatus(Collection<String> values) {
        Map<String, Map<String, Long>> status = new TreeMap<>();
        for (String value : values) {
            JsonNode node;
            try {
                node = mapper.readTree(value);
            } catch (IOException e) {
                continue;
            }
            node.fields().forEachRemaining(forwarder -> forwarder.getValue().fields().forEachRemaining(counter -> {
                if (counter.getValue().isIntegralNumber()) {
                    status.computeIfAbsent(forwarder.getKey(), id -> new TreeMap<>())
                            .merge(counter.getKey(), counter.getValue().asLong(), Long::sum);
                }
            }));
        }
        return status;
    }
}
