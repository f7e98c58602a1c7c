/*
 * Stands in for the daemon's event forwarding and statistics (a part of DaemonStandIn): forwards
 * newly ingested events that match a forwarder's filter (the EventForwardingConfig section of the
 * configuration file) to its destination and counts them, keeps the metric values the API server
 * reports, and answers getClusterStats with this node's value of each stat.
 */
package stubs;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.analytics.Event;
import com.vmware.loginsight.api.providers.forwarding.EventForwarderProvider;
import com.vmware.loginsight.api.providers.forwarding.EventForwarderRequest;
import com.vmware.loginsight.config.ConfigWriter;
import com.vmware.loginsight.config.EventForwardingConfig;
import com.vmware.loginsight.stats.ClusterStatsResponse;
import com.vmware.loginsight.stats.ClusterStatsResponseData;
import com.vmware.loginsight.stats.StatId;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.w3c.dom.Node;

public class ForwardingStandIn {
    /** This node's name in the stats it reports. */
    static final String NODE = "localhost";

    private final Path configFile;
    /** Forwarder id to its counters (sent, dropped). */
    private final Map<String, Map<String, Long>> counters = new HashMap<>();
    private final Map<StatId, String> reported = new HashMap<>();

    ForwardingStandIn(Path configFile) {
        this.configFile = configFile;
    }

    /** Sends each forwarder the newly ingested events whose text its filter matches. */
    synchronized void forward(List<Event> events) throws TException {
        List<EventForwarderRequest> forwarders;
        try {
            forwarders = forwarders();
        } catch (Exception e) {
            throw new TApplicationException(TApplicationException.INTERNAL_ERROR, "Unable to read the event forwarders: " + e);
        }
        for (EventForwarderRequest forwarder : forwarders) {
            Pattern filter = Pattern.compile(forwarder.getFilter() == null ? "" : forwarder.getFilter());
            List<ObjectNode> matching = new ArrayList<>();
            for (Event event : events) {
                if (filter.matcher(event.getText()).find()) {
                    ObjectNode node = EventForwarderProvider.event(event.getText(), event.getTimestamp());
                    if (event.isSetHostname()) {
                        node.put("hostname", event.getHostname());
                    }
                    if (event.isSetFields()) {
                        event.getFields().forEach((name, content) -> node.withArray("fields").addObject().put("name", name).put("content", content));
                    }
                    matching.add(node);
                }
            }
            if (matching.isEmpty()) {
                continue;
            }
            String outcome = "sent";
            try {
                EventForwarderProvider.deliver(forwarder, matching);
            } catch (Exception e) {
                outcome = "dropped";
            }
            countersOf(forwarder.getId()).merge(outcome, (long) matching.size(), Long::sum);
        }
    }

    synchronized void reportStats(Map<StatId, String> values) {
        reported.putAll(values);
    }

    synchronized void resetForwarderStats(List<String> forwarderIds) {
        forwarderIds.forEach(counters::remove);
    }

    /** The reported metrics and the counters of the configured forwarders, as this node's values. */
    synchronized ClusterStatsResponse getClusterStats() throws Exception {
        Map<String, Map<String, Long>> status = new TreeMap<>();
        for (EventForwarderRequest forwarder : forwarders()) {
            status.put(forwarder.getId(), countersOf(forwarder.getId()));
        }
        Map<StatId, String> values = new HashMap<>(reported);
        values.put(EventForwarderProvider.FORWARDER_STATS, ConfigWriter.SECTION_MAPPER.writeValueAsString(status));
        ClusterStatsResponse response = new ClusterStatsResponse().setStatsData(new HashMap<>());
        values.forEach((id, value) -> response.getStatsData().put(id,
                new ClusterStatsResponseData().setIndividualStatsData(Map.of(NODE, value))));
        return response;
    }

    private Map<String, Long> countersOf(String forwarderId) {
        return counters.computeIfAbsent(forwarderId, id -> new TreeMap<>(Map.of("sent", 0L, "dropped", 0L)));
    }

    /** The forwarders of the configuration file. */
    private List<EventForwarderRequest> forwarders() throws Exception {
        if (!Files.exists(configFile) || Files.size(configFile) == 0) {
            return List.of();
        }
        for (Node section = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile.toFile())
                .getDocumentElement().getFirstChild(); section != null; section = section.getNextSibling()) {
            if (section.getNodeName().equals(new EventForwardingConfig().getSectionName())) {
                return ConfigWriter.SECTION_MAPPER.readValue(section.getTextContent(), EventForwardingConfig.class).getForwarders();
            }
        }
        return List.of();
    }
}
