/*
 * Stands in for the product's daemon (the storage, query and cluster engine) that the API server
 * drives over Thrift. It serves DaemonCommands: setConfig merges the blob's sections into the
 * configuration file the API server reads; the event calls go to an in-memory EventStore; stats
 * and event forwarding are served by ForwardingStandIn.
 */
package stubs;

import com.vmware.loginsight.analytics.Event;
import com.vmware.loginsight.analytics.EventQuery;
import com.vmware.loginsight.analytics.SearchResults;
import com.vmware.loginsight.commons.TimeRange;
import com.vmware.loginsight.config.ConfigWriter;
import com.vmware.loginsight.daemon.protocol.commands.DaemonCommands;
import com.vmware.loginsight.daemon.protocol.commands.SetConfigRequest;
import com.vmware.loginsight.daemon.protocol.commands.SetConfigResult;
import com.vmware.loginsight.stats.ClusterStatsRequest;
import com.vmware.loginsight.stats.ClusterStatsResponse;
import com.vmware.loginsight.stats.StatId;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DaemonStandIn implements DaemonCommands.Iface {
    private static final Map<Thread, TServer> servers = new HashMap<>();
    private static Thread serving;

    private final Path configFile;
    private final EventStore eventStore = new EventStore();
    final ForwardingStandIn forwarding;

    DaemonStandIn(Path configFile) {
        this.configFile = configFile;
        this.forwarding = new ForwardingStandIn(configFile);
    }

    /** Usage: DaemonStandIn CONFIG_FILE PORT; serves until killed. */
    public static void main(String[] args) throws Exception {
        start(args[0], Integer.parseInt(args[1]));
        System.out.println("Daemon stand-in serving " + args[0] + " on port " + args[1]);
        serving.join();
    }

    /** Starts serving on the port in a background thread, beside the stand-ins already running. */
    public static synchronized void start(String configFile, int port) throws Exception {
        TServerSocket socket = new TServerSocket(port);
        TServer server = new TSimpleServer(new TServer.Args(socket)
                .processor(new DaemonCommands.Processor<>(new DaemonStandIn(Paths.get(configFile)))));
        serving = new Thread(server::serve, "daemon-stand-in-" + port);
        serving.start();
        servers.put(serving, server);
    }

    /** Stops every stand-in and waits until their ports are released. */
    public static synchronized void stop() throws InterruptedException {
        for (Map.Entry<Thread, TServer> entry : servers.entrySet()) {
            entry.getValue().stop();
            entry.getKey().join();
        }
        servers.clear();
    }

    /** Replaces the file's sections named in the blob by the blob's ones, keeping the others. */
    @Override
    public synchronized SetConfigResult setConfig(SetConfigRequest request) throws TException {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc;
            if (Files.exists(configFile) && Files.size(configFile) > 0) {
                doc = builder.parse(configFile.toFile());
            } else {
                doc = builder.newDocument();
                doc.appendChild(doc.createElement(ConfigWriter.ROOT));
            }
            Element root = doc.getDocumentElement();
            Element blob = builder.parse(new InputSource(new StringReader(request.getConfigBlob()))).getDocumentElement();
            for (Node section = blob.getFirstChild(); section != null; section = section.getNextSibling()) {
                if (section.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                for (Node old = root.getFirstChild(), next; old != null; old = next) {
                    next = old.getNextSibling();
                    if (old.getNodeType() == Node.TEXT_NODE || old.getNodeName().equals(section.getNodeName())) {
                        root.removeChild(old);
                    }
                }
                root.appendChild(doc.importNode(section, true));
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            Path dir = configFile.toAbsolutePath().getParent();
            Files.createDirectories(dir);
            File tmp = Files.createTempFile(dir, "config", ".tmp").toFile();
            transformer.transform(new DOMSource(doc), new StreamResult(tmp));
            Files.move(tmp.toPath(), configFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return new SetConfigResult();
        } catch (Exception e) {
            throw new TApplicationException(TApplicationException.INTERNAL_ERROR, "Unable to merge the configuration into " + configFile + ": " + e);
        }
    }

    @Override
    public ClusterStatsResponse getClusterStats(ClusterStatsRequest request) throws TException {
        try {
            return forwarding.getClusterStats();
        } catch (Exception e) {
            throw new TApplicationException(TApplicationException.INTERNAL_ERROR, "Unable to read the stats: " + e);
        }
    }

    @Override
    public void reportStats(Map<StatId, String> values) {
        forwarding.reportStats(values);
    }

    @Override
    public void resetForwarderStats(List<String> forwarderIds) {
        forwarding.resetForwarderStats(forwarderIds);
    }

    @Override
    public int ingestEvents(List<Event> events) throws TException {
        int stored = eventStore.ingestEvents(events);
        forwarding.forward(events);
        return stored;
    }

    @Override
    public SearchResults queryEvents(EventQuery query) {
        return eventStore.queryEvents(query);
    }

    @Override
    public TimeRange getEventsTimeRange() {
        return eventStore.getEventsTimeRange();
    }

    @Override
    public Set<String> getEventFieldNames() {
        return eventStore.getEventFieldNames();
    }
}
