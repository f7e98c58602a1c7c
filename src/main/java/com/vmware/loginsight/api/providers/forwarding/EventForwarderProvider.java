/*
 * Lists, adds, changes, deletes and tests event forwarders and resets their statistics. The
 * forwarders are kept in EventForwardingConfig; the daemon forwards the events it ingests to them
 * (see deliver) and counts them under the stat FORWARDER_STATS.
 */
package com.vmware.loginsight.api.providers.forwarding;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersHelper;
import com.vmware.loginsight.api.providers.AuditLogger;
import com.vmware.loginsight.api.providers.BatchConfigResponse;
import com.vmware.loginsight.api.providers.certificate.CertificateProvider;
import com.vmware.loginsight.config.ConfigWriter;
import com.vmware.loginsight.config.EventForwardingConfig;
import com.vmware.loginsight.daemon.protocol.commands.DaemonCommands;
import com.vmware.loginsight.rbac.RBACUser;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.stats.CacheOptions;
import com.vmware.loginsight.stats.ClusterStatsRequest;
import com.vmware.loginsight.stats.ClusterStatsResponseData;
import com.vmware.loginsight.stats.RequestType;
import com.vmware.loginsight.stats.StatDeserializer;
import com.vmware.loginsight.stats.StatId;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;

import controllers.APIController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The methods that load, change and save the whole forwarder list are synchronized on this
 * instance, so their read-modify-write sequences do not interleave through it; listing, testing
 * and resetting stats are not synchronized, and none of them saves the list.
 */
public class EventForwarderProvider {
    private static final EventForwarderProvider instance = new EventForwarderProvider();

    /** Syslog (RFC 5424) over TCP (one line an event) or UDP (one datagram an event). */
    public static final String SYSLOG = "syslog";
    /** The event text alone, one line an event, over TCP. */
    public static final String RAW = "raw";
    /** The product's HTTP ingestion API (POST /api/v1/events/ingest/{agentId}). */
    public static final String CFAPI = "cfapi";
    /**
     * Transport names, compared ignoring case; a null transport is accepted by validate and sent
     * over TCP by deliver, since only UDP is tested for.
     */
    public static final String TCP = "tcp";
    public static final String UDP = "udp";
    /** The stat whose value (per node) is the JSON of each forwarder's counters by name. */
    public static final StatId FORWARDER_STATS = new StatId("forwarding", "forwarders", "events");

    /**
     * Bounds the TCP connect, blocking reads on TCP sockets, and both the connect and the whole
     * request of HTTP delivery; UDP sends use no timeout.
     */
    private static final int TIMEOUT_MILLIS = 5000;
    /** Reads a forwarder's given fields over another's (see edit). */
    private static final ObjectMapper PATCH_MAPPER = ConfigWriter.SECTION_MAPPER.copy()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /**
     * Records each saved change and each stats reset together with the user who made it.
     */
    private final AuditLogger auditLogger = new AuditLogger();

    public static EventForwarderProvider getInstance() {
        return instance;
    }

    /**
     * Without details the stored forwarders come back as they are; with details the daemon is
     * asked for their counters, and if that fails the call fails with INTERNAL_ERROR.
     */
    public List<EventForwarderRequest> getAll(boolean showDetails) throws ApiProvidersException {
        List<EventForwarderRequest> forwarders = load().getForwarders();
        return showDetails ? withStatus(forwarders) : forwarders;
    }

    public EventForwarderRequest getById(String forwarderId, boolean showDetails) throws ApiProvidersException {
        EventForwardingConfig config = load();
        // indexOf throws NOT_FOUND for an unknown id, so get never receives -1.
        EventForwarderRequest forwarder = config.getForwarders().get(indexOf(config, forwarderId));
        return showDetails ? withStatus(List.of(forwarder)).get(0) : forwarder;
    }

    /** Adds the valid forwarders of the batch; the others are listed in the answer (status 207). */
    public synchronized BatchConfigResponse addBatch(EventForwarderRequestBatch batch, RBACUser user) throws ApiProvidersException {
        // The config is loaded once and each valid forwarder is added to it before the next is
        // validated, so when two entries of the batch share a name the second gets a CONFLICT.
        EventForwardingConfig config = load();
        BatchConfigResponse response = new BatchConfigResponse();
        List<String> added = new ArrayList<>();
        for (EventForwarderRequest forwarder : batch.getForwarders()) {
            try {
                validate(forwarder, config, null);
                // Ids are always assigned here and any status sent is dropped, so a caller cannot
                // choose an id or store counters.
                forwarder.setId(UUID.randomUUID().toString());
                forwarder.setStatus(null);
                config.getForwarders().add(forwarder);
                added.add(forwarder.getName());
            } catch (ApiProvidersException e) {
                // Each refused forwarder is listed by name with the HTTP code and message of its
                // exception; the others are still added.
                Map<String, Object> failure = new LinkedHashMap<>();
                failure.put("name", forwarder.getName());
                failure.put("status", e.getHttpResponseCode().getStatusCode());
                failure.put("errorMessage", e.getMessage());
                response.getMultistatus().add(failure);
            }
        }
        // Nothing is written when no forwarder was valid; an empty batch also writes nothing and
        // answers 201.
        if (!added.isEmpty()) {
            save(config, "Added event forwarders " + added, user);
        }
        // 201 only when every forwarder was added; a single failure makes it 207 even though the
        // others were saved.
        response.setStatus(response.getMultistatus().isEmpty() ? 201 : 207);
        return response;
    }

    /**
     * The same steps as one entry of addBatch, but a refused forwarder throws instead of being
     * listed.
     */
    public synchronized EventForwarderRequest add(EventForwarderRequest request, RBACUser user) throws ApiProvidersException {
        EventForwardingConfig config = load();
        validate(request, config, null);
        request.setId(UUID.randomUUID().toString());
        request.setStatus(null);
        config.getForwarders().add(request);
        save(config, "Added event forwarder " + request.getName() + " (" + request.getId() + ")", user);
        return request;
    }

    /** Changes the fields the request gives and keeps the others. */
    public synchronized EventForwarderRequest edit(String forwarderId, EventForwarderRequest request, RBACUser user)
            throws ApiProvidersException {
        EventForwardingConfig config = load();
        int index = indexOf(config, forwarderId);
        EventForwarderRequest changed;
        try {
            // Serialising the request with PATCH_MAPPER leaves out its null fields, and
            // readerForUpdating writes the rest onto the stored forwarder object itself, so a
            // request holding only port 1514 changes just the port. A field therefore cannot be
            // cleared here, only through replace. The changed object lives in the freshly loaded
            // config, so nothing is saved unless put validates it.
            changed = PATCH_MAPPER.readerForUpdating(config.getForwarders().get(index))
                    .readValue(PATCH_MAPPER.writeValueAsString(request));
        } catch (IOException e) {
            // A request that cannot be written or read back is a BAD_REQUEST carrying the mapper's
            // message.
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, e.getMessage());
        }
        return put(config, index, changed, user);
    }

    /**
     * Unlike edit, the request replaces the stored forwarder whole, so fields it leaves null stay
     * null; put carries over only the id.
     */
    public synchronized EventForwarderRequest replace(String forwarderId, EventForwarderRequest request, RBACUser user)
            throws ApiProvidersException {
        EventForwardingConfig config = load();
        return put(config, indexOf(config, forwarderId), request, user);
    }

    /** Resets the counters of the known forwarders; unknown ones are listed in the answer (status 207). */
    public BatchConfigResponse resetEventForwarderStats(EventForwarderResetRequest request, RBACUser user)
            throws ApiProvidersException {
        // A missing list is refused, but an empty one goes through, calls the daemon with no ids
        // and answers 200.
        if (request.getIds() == null) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, "The ids of the forwarders are required.");
        }
        EventForwardingConfig config = load();
        BatchConfigResponse response = new BatchConfigResponse();
        List<String> known = new ArrayList<>();
        for (String id : request.getIds()) {
            // Ids are matched exactly against the stored forwarders; unknown ones are listed with
            // 404 and do not stop the others.
            if (config.getForwarders().stream().anyMatch(forwarder -> id.equals(forwarder.getId()))) {
                known.add(id);
            } else {
                response.getMultistatus().add(Map.of("id", id, "status", 404, "errorMessage", "No event forwarder has the id " + id + "."));
            }
        }
        try {
            DaemonCommands.Iface stub = ThriftStubsRegistry.getClientStub(ServiceName.DAEMON_SERVICE, "resetForwarderStats");
            // Only known ids reach the daemon. Any failure here fails the whole call with
            // INTERNAL_ERROR, and the 404 entries gathered above are not returned.
            stub.resetForwarderStats(known);
        } catch (Exception e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Unable to reset the event forwarding stats: " + e.getMessage());
        }
        // Audited only after the daemon accepted the reset.
        auditLogger.logAudit("Reset the stats of event forwarders " + known, user);
        response.setStatus(response.getMultistatus().isEmpty() ? 200 : 207);
        return response;
    }

    public synchronized void delete(String forwarderId, RBACUser user) throws ApiProvidersException {
        EventForwardingConfig config = load();
        // remove by index returns the removed forwarder, whose name goes into the audit line.
        EventForwarderRequest removed = config.getForwarders().remove(indexOf(config, forwarderId));
        save(config, "Deleted event forwarder " + removed.getName() + " (" + forwarderId + ")", user);
    }

    /** Connects to the forwarder's destination and sends it a test event. */
    public void test(EventForwarderRequest request) throws ApiProvidersException {
        // Passing no config skips the name conflict check, so a forwarder that is not saved yet,
        // or that shares a saved one's name, can be tested; nothing is written.
        validate(request, null, null);
        ObjectNode event = event("Test event from event forwarder " + request.getName(), System.currentTimeMillis());
        try {
            // The test goes through the same deliver path as forwarding. Any failure becomes
            // BAD_REQUEST with the exception's message as reason; String.valueOf turns a null
            // message into the text null, because Map.of refuses null values.
            deliver(request, List.of(event));
        } catch (Exception e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, null,
                    Map.of("reason", String.valueOf(e.getMessage())),
                    "Unable to send a test event to " + request.getHost() + ":" + request.getPort() + ".");
        }
    }

    /**
     * An event as the HTTP ingestion API takes it: text, timestamp (milliseconds), a list of
     * fields, each a name and a content, and optionally a hostname.
     */
    public static ObjectNode event(String text, long timestamp) {
        // The fields array is always present, possibly empty, so deliver can append tags to it; no
        // hostname is set, so syslog writes - in its place.
        ObjectNode event = JsonNodeFactory.instance.objectNode().put("text", text).put("timestamp", timestamp);
        event.putArray("fields");
        return event;
    }

    /**
     * Sends the events (see event) to the forwarder's destination, each with the forwarder's tags
     * added to its fields.
     */
    public static void deliver(EventForwarderRequest forwarder, List<ObjectNode> events) throws Exception {
        List<ObjectNode> tagged = new ArrayList<>();
        for (ObjectNode event : events) {
            // Tags go onto a deep copy, so the caller's events stay as they were and the same list
            // can be delivered to several forwarders without tags piling up. withArray creates
            // fields when an event lacks it, and a tag named like an existing field is added as a
            // second entry, not in its place.
            ObjectNode copy = event.deepCopy();
            ArrayNode fields = copy.withArray("fields");
            if (forwarder.getTags() != null) {
                forwarder.getTags().forEach((name, content) -> fields.addObject().put("name", name).put("content", content));
            }
            tagged.add(copy);
        }
        // Lower-cased so the protocol matches in any case, as validate also accepts.
        String protocol = forwarder.getProtocol().toLowerCase();
        // cfapi always goes over HTTP; its transport is not looked at.
        if (protocol.equals(CFAPI)) {
            post(forwarder, tagged);
        } else if (UDP.equalsIgnoreCase(forwarder.getTransport())) {
            // One datagram per event and no reply is awaited, so a send can succeed with nothing
            // listening at the destination.
            try (DatagramSocket socket = new DatagramSocket()) {
                InetSocketAddress address = new InetSocketAddress(forwarder.getHost(), forwarder.getPort());
                for (ObjectNode event : tagged) {
                    byte[] datagram = syslog(event).getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(datagram, datagram.length, address));
                }
            }
        } else {
            // Reached for tcp and for a null transport. The plain socket connects first so the
            // connect timeout applies, then SSL is layered over the connected socket with
            // autoClose true, so closing the SSL socket also closes the plain one.
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(forwarder.getHost(), forwarder.getPort()), TIMEOUT_MILLIS);
            if (forwarder.isSslEnabled()) {
                socket = CertificateProvider.getInstance().getSslContext().getSocketFactory()
                        .createSocket(socket, forwarder.getHost(), forwarder.getPort(), true);
            }
            // Try-with-resources closes the stream and the socket even when a write fails; the
            // read timeout bounds any blocking read on the socket.
            try (Socket open = socket; OutputStream out = open.getOutputStream()) {
                open.setSoTimeout(TIMEOUT_MILLIS);
                for (ObjectNode event : tagged) {
                    // raw sends only the text, syslog the full message. Newlines become spaces
                    // because a newline ends each event on the stream: a text with a line break
                    // between a and b is sent as a b followed by one newline.
                    String line = protocol.equals(RAW) ? event.path("text").asText() : syslog(event);
                    out.write((line.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8));
                }
                out.flush();
            }
        }
    }

    /** The event as an RFC 5424 message (facility user, severity info), its fields as structured data. */
    private static String syslog(ObjectNode event) {
        // Each field becomes name="content", with quote, backslash and closing bracket each
        // preceded by a backslash as structured data values require, so a content of a"b is
        // written a\"b; names are written as given.
        StringBuilder data = new StringBuilder();
        for (JsonNode field : event.withArray("fields")) {
            String content = field.path("content").asText();
            data.append(' ').append(field.path("name").asText()).append("=\"").append(content.replaceAll("([\"\\\\\\]])", "\\\\$1")).append('"');
        }
        // PRI 14 is facility user (1) times 8 plus severity info (6). The time is Instant's
        // ISO-8601 form in UTC, a missing hostname is -, and APP-NAME, PROCID and MSGID are all -.
        // With one field env=prod and text disk full the message is <14>1 <time> - - - -
        // [fields@32473 env="prod"] disk full; with no fields the structured data is a single -.
        return "<14>1 " + Instant.ofEpochMilli(event.path("timestamp").asLong()) + " " + event.path("hostname").asText("-") + " - - - "
                + (data.length() == 0 ? "-" : "[fields@32473" + data + "]") + " " + event.path("text").asText();
    }

    private static void post(EventForwarderRequest forwarder, List<ObjectNode> events) throws Exception {
        // A new client is built for each delivery; with SSL it uses the same CertificateProvider
        // SSL context that TCP delivery wraps its sockets with, and the URL scheme becomes https.
        HttpClient.Builder client = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(TIMEOUT_MILLIS));
        if (forwarder.isSslEnabled()) {
            client.sslContext(CertificateProvider.getInstance().getSslContext());
        }
        ObjectNode body = JsonNodeFactory.instance.objectNode();
        // The body has the {"events": [...]} shape that IngestionRequestHandler.readEvents reads.
        body.putArray("events").addAll(events);
        // A saved forwarder sends under its own id as agent id; one without an id, as when an
        // unsaved forwarder is tested, uses a new random UUID on each call.
        String agentId = forwarder.getId() != null ? forwarder.getId() : UUID.randomUUID().toString();
        HttpResponse<String> response = client.build().send(HttpRequest.newBuilder(
                URI.create((forwarder.isSslEnabled() ? "https://" : "http://") + forwarder.getHost() + ":"
                        + forwarder.getPort() + "/api/v1/events/ingest/" + agentId))
                .timeout(Duration.ofMillis(TIMEOUT_MILLIS))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
        // Integer division keeps the status class: 201 gives 2 and passes, 404 gives 4 and fails
        // with the status and body.
        if (response.statusCode() / 100 != 2) {
            throw new IOException("The destination answered " + response.statusCode() + ": " + response.body());
        }
    }

    /**
     * Refuses a forwarder that lacks a name, host or port, names an unknown protocol or transport
     * or holds a bad filter, and (when config is given) one whose name another forwarder has.
     */
    private static void validate(EventForwarderRequest forwarder, EventForwardingConfig config, String ownId)
            throws ApiProvidersException {
        // Only the first failing check is reported, in the order name, host, port, protocol,
        // transport, filter.
        String error = null;
        if (forwarder.getName() == null || forwarder.getName().isBlank()) {
            error = "The name of the forwarder is required.";
        } else if (forwarder.getHost() == null || forwarder.getHost().isBlank()) {
            error = "The host of the forwarder is required.";
        } else if (forwarder.getPort() == null || forwarder.getPort() < 1 || forwarder.getPort() > 65535) {
            error = "The port of the forwarder must be between 1 and 65535.";
        } else if (forwarder.getProtocol() == null || !Set.of(SYSLOG, RAW, CFAPI).contains(forwarder.getProtocol().toLowerCase())) {
            error = "The protocol must be one of " + SYSLOG + ", " + RAW + " or " + CFAPI + ".";
        } else if (forwarder.getTransport() != null && !(forwarder.getTransport().equalsIgnoreCase(TCP)
                || forwarder.getTransport().equalsIgnoreCase(UDP) && forwarder.getProtocol().equalsIgnoreCase(SYSLOG)
                && !forwarder.isSslEnabled())) {
            error = "The transport must be " + TCP + ", or " + UDP + " for syslog without SSL.";
        } else {
            try {
                // The filter is compiled only to check its syntax; the compiled pattern is not
                // kept.
                if (forwarder.getFilter() != null) {
                    Pattern.compile(forwarder.getFilter());
                }
            } catch (PatternSyntaxException e) {
                error = "The filter is not a valid regular expression: " + e.getDescription();
            }
        }
        if (error != null) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, error);
        }
        // Names are compared exactly, case included. ownId skips the forwarder being changed, so
        // keeping its own name is not a conflict; with ownId null, as on add, any equal name
        // conflicts.
        if (config != null && config.getForwarders().stream()
                .anyMatch(other -> !other.getId().equals(ownId) && other.getName().equals(forwarder.getName()))) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.CONFLICT,
                    "An event forwarder is already named " + forwarder.getName() + ".");
        }
    }

    /** Validates the forwarder and puts it in place of the one at index, keeping that one's id. */
    private EventForwarderRequest put(EventForwardingConfig config, int index, EventForwarderRequest forwarder, RBACUser user)
            throws ApiProvidersException {
        // The id is read from the stored entry, which is still in the list during validation and
        // is skipped there through ownId.
        String id = config.getForwarders().get(index).getId();
        validate(forwarder, config, id);
        forwarder.setId(id);
        // Clearing status keeps counters sent with the request out of the saved entry.
        forwarder.setStatus(null);
        config.getForwarders().set(index, forwarder);
        save(config, "Changed event forwarder " + forwarder.getName() + " (" + id + ")", user);
        return forwarder;
    }

    /** The forwarders, each with its counters summed over the cluster's nodes. */
    private static List<EventForwarderRequest> withStatus(List<EventForwarderRequest> forwarders) throws ApiProvidersException {
        Map<String, Map<String, Long>> status;
        try {
            DaemonCommands.Iface stub = ThriftStubsRegistry.getClientStub(ServiceName.DAEMON_SERVICE, "getClusterStats");
            // INDIVIDUAL asks for each node's data and the cache is bypassed so the counters are
            // current; only the FORWARDER_STATS entry is used.
            ClusterStatsResponseData data = stub.getClusterStats(new ClusterStatsRequest().setRequestType(RequestType.INDIVIDUAL)
                    .setCacheOptions(new CacheOptions().setUseCache(false))).getStatsData().get(FORWARDER_STATS);
            // With no such stat, every forwarder gets empty counters.
            status = data == null ? Map.of() : StatDeserializer.deserializeToEventForwarderStatus(data.getIndividualStatsData().values());
        } catch (Exception e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Unable to read the event forwarding stats: " + e.getMessage());
        }
        // A forwarder with no counters gets its own empty map. The given forwarders are changed in
        // place; they come from a freshly loaded config, so nothing is saved by this.
        forwarders.forEach(forwarder -> forwarder.setStatus(status.getOrDefault(forwarder.getId(), new HashMap<>())));
        return forwarders;
    }

    private static int indexOf(EventForwardingConfig config, String forwarderId) throws ApiProvidersException {
        for (int i = 0; i < config.getForwarders().size(); i++) {
            // Linear search with an exact id match.
            if (config.getForwarders().get(i).getId().equals(forwarderId)) {
                return i;
            }
        }
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND, "No event forwarder has the id " + forwarderId + ".");
    }

    private static EventForwardingConfig load() throws ApiProvidersException {
        // Each call reads the config anew; changes to it persist only through save.
        return ApiProvidersHelper.loadConfig(EventForwardingConfig.class);
    }

    private void save(EventForwardingConfig config, String change, RBACUser user) throws ApiProvidersException {
        try {
            // Any failure to write, checked or not, becomes INTERNAL_ERROR, and the audit below is
            // then skipped.
            ConfigAccess.write(config);
        } catch (Exception e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Unable to save the event forwarders: " + e.getMessage());
        }
        auditLogger.logAudit(change, user);
    }

    /** Writes configuration sections through the controllers' setConfig. */
    private static class ConfigAccess extends APIController {
        static void write(EventForwardingConfig config) throws Exception {
            setConfig(config);
        }
    }
}
