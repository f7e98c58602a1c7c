/*
 * Manages virtualization-manager integrations, addressed by identifier, and the log forwarding
 * settings of their hosts.
 */
package com.vmware.loginsight.api.providers.vsphere;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.aaa.vidm.commons.ResponseCode;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.BatchConfigResponse;
import com.vmware.loginsight.api.providers.BatchHostConfigResponse;
import com.vmware.loginsight.api.providers.IntegrationClient;
import com.vmware.loginsight.api.v2.providers.vSphere.VsphereResponse;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.config.VsphereConfig;
import com.vmware.loginsight.lib.CustomLogger;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;

/**
 * Identifiers are the configuration's id or its vCenter host name. A host forwards its logs here
 * when its syslog target is protocol://this-server:port.
 */
public class VsphereProvider {
    private static final Logger logger = CustomLogger.getLogger(VsphereProvider.class);
    /**
     * Shared single instance; add, update and deleteConfiguration are synchronized on it, so their
     * read-change-write of the stored section runs one at a time, while the other methods take no
     * lock.
     */
    private static final VsphereProvider instance = new VsphereProvider();
    private static final String SERVER = "vCenter Server";
    private static final Map<String, Integer> SYSLOG_PORTS = Map.of("udp", 514, "tcp", 514, "ssl", 6514);

    public static VsphereProvider getInstance() {
        return instance;
    }

    /**
     * Reads only the stored section and does not contact vCenter; it gives one response per entry,
     * in stored order.
     */
    public List<VsphereResponse> getConfigurations() throws ApiProvidersException {
        List<VsphereResponse> responses = new ArrayList<>();
        for (VsphereConfig.VCenter vcenter : config().getVcenters()) {
            responses.add(new VsphereResponse(vcenter));
        }
        return responses;
    }

    /**
     * The identifier is the entry's id or its hostname in any case; find throws NOT_FOUND
     * otherwise.
     */
    public VsphereResponse getConfiguration(String identifier) throws ApiProvidersException {
        return new VsphereResponse(find(config(), identifier));
    }

    /**
     * Keeps only the info and warning texts of add's answer and drops its host list.
     */
    public VSphereConfigResponse addConfiguration(VSphereRequest request) throws ApiProvidersException {
        VsphereResponse added = add(request);
        return new VSphereConfigResponse(added.getInfo(), added.getWarning());
    }

    /** Adds the configuration once vCenter accepts its credentials; answers it with the hosts. */
    public synchronized VsphereResponse add(VSphereRequest request) throws ApiProvidersException {
        // Rejects blank fields before reading the configuration; login repeats this check for the
        // entry points that do not come through here.
        if (StringUtils.isAnyBlank(request.getHostname(), request.getUsername(), request.getPassword())) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "hostname, username and password are required");
        }
        VsphereConfig config = config();
        // Host names are compared ignoring case, so VC01 and vc01 count as the same server and the
        // second add is a CONFLICT.
        for (VsphereConfig.VCenter existing : config.getVcenters()) {
            if (existing.hostname.equalsIgnoreCase(request.getHostname())) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.CONFLICT,
                        "vCenter Server " + request.getHostname() + " is already configured");
            }
        }
        VsphereConfig.VCenter vcenter = new VsphereConfig.VCenter();
        // The id is created before vCenter is contacted; if store throws, the entry is never added
        // to the list nor written, so the id goes unused.
        vcenter.id = UUID.randomUUID().toString();
        vcenter.hostname = request.getHostname();
        // A new entry passes false as wasConfiguring, so enabling automatic configuration on add
        // points every current host here.
        return store(config, vcenter, request, false);
    }

    public VSphereConfigResponse updateConfiguration(VSphereRequest request, String identifier)
            throws ApiProvidersException {
        VsphereResponse updated = update(request, identifier);
        return new VSphereConfigResponse(updated.getInfo(), updated.getWarning());
    }

    /** Applies the given fields (a missing password keeps the stored one) once vCenter accepts them. */
    public synchronized VsphereResponse update(VSphereRequest request, String identifier) throws ApiProvidersException {
        VsphereConfig config = config();
        // find returns the entry held in the configuration itself, so the changes below and in
        // store are made in place; writeSection in store persists them.
        VsphereConfig.VCenter vcenter = find(config, identifier);
        // A blank hostname keeps the stored one.
        if (!StringUtils.isBlank(request.getHostname())) {
            vcenter.hostname = request.getHostname();
        }
        // Read before store applies the request, so store sees the old setting: only a change from
        // off to on reconfigures the hosts, and sending true again does nothing to them.
        boolean wasConfiguring = vcenter.configureNewEsxiHostsAutomatically;
        return store(config, vcenter, request, wasConfiguring);
    }

    public synchronized VSphereConfigResponse deleteConfiguration(String identifier, boolean removeEsxiHostsConfiguration)
            throws ApiProvidersException {
        VsphereConfig config = config();
        VsphereConfig.VCenter vcenter = find(config, identifier);
        String warning = "";
        String info = "";
        // When removal is asked for, only hosts whose syslog target points at this server are
        // cleared; hosts forwarding elsewhere are left as they are.
        if (removeEsxiHostsConfiguration) {
            try {
                IntegrationClient client = login(vcenter);
                Outcome outcome = configureHosts(client, hosts(client), false, null);
                info = outcome.info("stopped forwarding logs");
                warning = outcome.failures();
            } catch (ApiProvidersException e) {
                warning = "The ESXi hosts keep forwarding logs here: " + e.getMessage();
            }
        }
        // The entry is removed and written whether or not the hosts could be cleared.
        config.getVcenters().remove(vcenter);
        IntegrationClient.writeSection(config);
        logger.info("Removed the integration of vCenter Server {}", vcenter.hostname);
        return new VSphereConfigResponse(info, warning);
    }

    /**
     * ids: the identifiers to delete, in one string.
     */
    public BatchConfigResponse batchDeleteConfiguration(String ids, boolean removeEsxiHostsConfiguration)
            throws ApiProvidersException {
        // Deletes one identifier at a time, each call taking and releasing the lock, so a failure
        // of one is recorded in multistatus while the rest are still deleted.
        BatchConfigResponse response = new BatchConfigResponse();
        // Splits on commas and trims each part, so "a, b" deletes a and b. An empty string still
        // yields one lookup of the empty identifier.
        for (String id : ids.split(",")) {
            try {
                deleteConfiguration(id.trim(), removeEsxiHostsConfiguration);
            } catch (ApiProvidersException e) {
                response.getMultistatus().add(Map.of("id", id.trim(),
                        "status", e.getHttpResponseCode().getStatusCode(), "message", e.getMessage()));
            }
        }
        // SUCCESS only when no deletion failed, MULTI_STATUS otherwise; each deletion's info and
        // warning texts are dropped.
        response.setStatus(response.getMultistatus().isEmpty() ? ResponseCode.SUCCESS.getValue()
                : ResponseCode.MULTI_STATUS.getValue());
        return response;
    }

    public BatchHostConfigResponse updateHosts(ConfigureAllEsxiRequest request, String identifier)
            throws ApiProvidersException {
        IntegrationClient client = login(find(config(), identifier));
        // Only Boolean.TRUE configures; false or null removes this server from the hosts that
        // point here. A null protocol means udp.
        Outcome outcome = configureHosts(client, hosts(client), Boolean.TRUE.equals(request.getConfigure()),
                request.getProtocol());
        BatchHostConfigResponse response = new BatchHostConfigResponse();
        // Only failures are returned; the count of changed hosts is dropped.
        response.getMultistatus().addAll(outcome.failed);
        return response;
    }

    public List<ConfigureEsxiRequest> getHosts(String identifier) throws ApiProvidersException {
        // Logs in with the stored credentials and lists the hosts from vCenter on each call;
        // nothing is cached.
        return describe(hosts(login(find(config(), identifier))));
    }

    public List<ConfigureEsxiRequest> getHostsForNewVC(VSphereRequest request) throws ApiProvidersException {
        // Uses the request's credentials without storing them, so the hosts can be shown before
        // the integration is added.
        return describe(hosts(login(request.getHostname(), request.getUsername(), request.getPassword())));
    }

    public VSphereConfigResponse updateHost(ConfigureEsxiRequest request, String identifier)
            throws ApiProvidersException {
        IntegrationClient client = login(find(config(), identifier));
        boolean configure = Boolean.TRUE.equals(request.getConfigure());
        // Unlike configureHosts, clearing here empties the target even if the host forwarded
        // elsewhere.
        String target = configureHost(client, request.getEsxiHost(), configure, request.getProtocol());
        return new VSphereConfigResponse(request.getEsxiHost() + (configure ? " forwards logs to " + target
                : " does not forward logs to this server") + ".", "");
    }

    public ConfigureEsxiRequest getHost(String identifier, String esxiHost) throws ApiProvidersException {
        // Lists every host through vCenter and matches the name ignoring case.
        for (ConfigureEsxiRequest host : getHosts(identifier)) {
            if (host.getEsxiHost().equalsIgnoreCase(esxiHost)) {
                return host;
            }
        }
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND,
                "No ESXi host " + esxiHost + " in vCenter Server " + identifier);
    }

    public BatchHostConfigResponse batchUpdateHosts(BatchConfigureEsxiRequest request) throws ApiProvidersException {
        // uuid must be set; one login serves every host in the batch.
        IntegrationClient client = login(find(config(), request.getUuid().toString()));
        BatchHostConfigResponse response = new BatchHostConfigResponse();
        // getHosts gives an empty list when none were sent, so the answer then has no failures.
        for (ConfigureEsxiRequest host : request.getHosts()) {
            try {
                // A failing host is recorded and the loop goes on to the next.
                configureHost(client, host.getEsxiHost(), Boolean.TRUE.equals(host.getConfigure()), host.getProtocol());
            } catch (ApiProvidersException e) {
                response.getMultistatus().add(failure(host.getEsxiHost(), e));
            }
        }
        return response;
    }

    public VSphereConfigResponse testVsphereConnection(VSphereRequest request) throws ApiProvidersException {
        // Checks the credentials by logging in and counting hosts; nothing is stored.
        int hosts = hosts(login(request.getHostname(), request.getUsername(), request.getPassword())).size();
        return new VSphereConfigResponse("Found " + hosts + " ESXi host(s).", "");
    }

    /**
     * Checks the settings against vCenter, points its hosts here when configuring them is switched
     * on (wasConfiguring: it was on before), then stores the entry.
     */
    private VsphereResponse store(VsphereConfig config, VsphereConfig.VCenter vcenter, VSphereRequest request,
                                  boolean wasConfiguring) throws ApiProvidersException {
        // Blank or null fields keep the stored values; add has already rejected blank credentials,
        // so a new entry gets them here.
        if (!StringUtils.isBlank(request.getUsername())) {
            vcenter.username = request.getUsername();
        }
        if (!StringUtils.isBlank(request.getPassword())) {
            vcenter.password = request.getPassword();
        }
        if (request.getCollectEvents() != null) {
            vcenter.collectEvents = request.getCollectEvents();
        }
        if (request.getConfigureNewEsxiHostsAutomatically() != null) {
            vcenter.configureNewEsxiHostsAutomatically = request.getConfigureNewEsxiHostsAutomatically();
        }
        // Logging in checks the merged credentials; if it or the host listing throws, nothing is
        // written.
        IntegrationClient client = login(vcenter);
        JsonNode hosts = hosts(client);
        String info = "Found " + hosts.size() + " ESXi host(s).";
        String warning = "";
        if (vcenter.configureNewEsxiHostsAutomatically && !wasConfiguring) {
            Outcome outcome = configureHosts(client, hosts, true, null);
            info = info + " " + outcome.info("forwarding logs to " + target("udp"));
            warning = outcome.failures();
            // Listed again so the answer shows the targets just set.
            hosts = hosts(client);
        }
        // An updated entry is already in the list; only a new one is appended.
        if (!config.getVcenters().contains(vcenter)) {
            config.getVcenters().add(vcenter);
        }
        IntegrationClient.writeSection(config);
        logger.info("Stored the integration of vCenter Server {}", vcenter.hostname);
        return new VsphereResponse(vcenter).withDetails(info, warning, describe(hosts));
    }

    /** What a change of several hosts did: how many changed and which failed, why. */
    private static final class Outcome {
        /**
         * Hosts whose PUT went through.
         */
        int changed;
        /**
         * Maps built by failure, with esxiHost, status and message; updateHosts hands them to the
         * response as they are.
         */
        final List<Map<String, Object>> failed = new ArrayList<>();

        /**
         * E.g. changed 2 and "stopped forwarding logs" gives "2 ESXi host(s) stopped forwarding
         * logs."
         */
        String info(String what) {
            return changed + " ESXi host(s) " + what + ".";
        }

        /**
         * Joins "host: message" texts with "; "; no failures gives the empty string, which the
         * responses use to mean no warning.
         */
        String failures() {
            List<String> texts = new ArrayList<>();
            failed.forEach(failure -> texts.add(failure.get("esxiHost") + ": " + failure.get("message")));
            return String.join("; ", texts);
        }
    }

    /** Points every host at this server (configure) or removes this server from their syslog targets. */
    private Outcome configureHosts(IntegrationClient client, JsonNode hosts, boolean configure, String protocol)
            throws ApiProvidersException {
        Outcome outcome = new Outcome();
        for (JsonNode host : hosts) {
            // When removing, hosts whose target is not this server are skipped so their forwarding
            // stays; when configuring, every host is overwritten.
            if (!configure && !isOurs(host.path("syslogTarget").asText())) {
                continue;
            }
            try {
                // target is resolved per host, so an unknown protocol fails every host with the
                // same BAD_REQUEST and changed stays 0.
                configureHost(client, host.path("name").asText(), configure, protocol);
                outcome.changed++;
            } catch (ApiProvidersException e) {
                outcome.failed.add(failure(host.path("name").asText(), e));
            }
        }
        return outcome;
    }

    /** Sets the host's syslog target to this server (configure) or clears it; answers the target set. */
    private String configureHost(IntegrationClient client, String esxiHost, boolean configure, String protocol)
            throws ApiProvidersException {
        String target = configure ? target(protocol == null ? "udp" : protocol.toLowerCase()) : "";
        client.call("PUT", "/api/hosts/" + esxiHost + "/syslog", Map.of("target", target));
        return target;
    }

    private static Map<String, Object> failure(String esxiHost, ApiProvidersException e) {
        // String.valueOf turns a null host name into "null", since Map.of rejects null values.
        return Map.of("esxiHost", String.valueOf(esxiHost), "status", e.getHttpResponseCode().getStatusCode(), "message", e.getMessage());
    }

    private static String target(String protocol) throws ApiProvidersException {
        // The protocol must already be a lowercase key; configureHost lowercases it first.
        if (!SYSLOG_PORTS.containsKey(protocol)) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "protocol must be one of " + SYSLOG_PORTS.keySet());
        }
        return protocol + "://" + IntegrationClient.logServerHost() + ":" + SYSLOG_PORTS.get(protocol);
    }

    private static boolean isOurs(String target) {
        try {
            // Only the URI host is compared, exactly and case-sensitively; scheme and port are
            // ignored. An empty or unparsable target, or one without a host, is not ours.
            return !target.isEmpty() && IntegrationClient.logServerHost().equals(URI.create(target).getHost());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static List<ConfigureEsxiRequest> describe(JsonNode hosts) {
        List<ConfigureEsxiRequest> described = new ArrayList<>();
        for (JsonNode host : hosts) {
            // A missing field reads as an empty string, which isOurs rejects.
            String target = host.path("syslogTarget").asText();
            boolean ours = isOurs(target);
            described.add(new ConfigureEsxiRequest(host.path("name").asText(), ours,
                    ours ? URI.create(target).getScheme() : null));
        }
        return described;
    }

    private static JsonNode hosts(IntegrationClient client) throws ApiProvidersException {
        // Each element is read through its name and syslogTarget fields.
        return client.call("GET", "/api/hosts", null);
    }

    private static IntegrationClient login(VsphereConfig.VCenter vcenter) throws ApiProvidersException {
        // Uses the stored credentials.
        return login(vcenter.hostname, vcenter.username, vcenter.password);
    }

    private static IntegrationClient login(String hostname, String username, String password) throws ApiProvidersException {
        // Blank credentials fail with BAD_REQUEST before any connection is made.
        if (StringUtils.isAnyBlank(hostname, username, password)) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "hostname, username and password are required");
        }
        return new IntegrationClient(SERVER, hostname).login("/api/session", username, password);
    }

    private static VsphereConfig config() throws ApiProvidersException {
        try {
            return APIConfigManager.getInstance().getConfiguration(VsphereConfig.class);
        } catch (MissingConfigurationException e) {
            // A missing section is reported as INTERNAL_ERROR, not as a client error.
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    private static VsphereConfig.VCenter find(VsphereConfig config, String identifier) throws ApiProvidersException {
        for (VsphereConfig.VCenter vcenter : config.getVcenters()) {
            // The id must match exactly and the hostname in any case; the first entry in list
            // order that matches is returned.
            if (vcenter.id.equals(identifier) || vcenter.hostname.equalsIgnoreCase(identifier)) {
                return vcenter;
            }
        }
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND,
                "No vCenter Server integration " + identifier);
    }
}
