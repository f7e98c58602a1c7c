/*
 * Reads, writes and tests the operations-manager integration configuration.
 */
package com.vmware.loginsight.api.providers.vrops;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.IntegrationClient;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.config.VropsConfig;
import com.vmware.loginsight.lib.CustomLogger;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;

/**
 * A stored configuration registers this log server as an adapter instance of the operations
 * manager, which then lists the objects alerts may be attached to.
 */
public class VRopsProvider {
    private static final Logger logger = CustomLogger.getLogger(VRopsProvider.class);
    private static final VRopsProvider instance = new VRopsProvider();
    /**
     * The display name used in error and warning texts and as IntegrationClient's server label.
     */
    private static final String SERVER = "VMware Aria Operations";

    public static VRopsProvider getInstance() {
        return instance;
    }

    /**
     * The current configuration, or null when none is set.
     */
    public VRopsResponse getVropsConfiguration() throws ApiProvidersException {
        VropsConfig config = getStoredConfiguration();
        // A stored section that is not enabled counts as no configuration, so callers get null
        // rather than a disabled configuration.
        return config.getEnabled() ? new VRopsResponse(config) : null;
    }

    /** The stored section; not enabled when no integration is configured. */
    public VropsConfig getStoredConfiguration() throws ApiProvidersException {
        try {
            return APIConfigManager.getInstance().getVRopsConfig();
        } catch (MissingConfigurationException e) {
            // When the configuration manager reports a missing section, this method gives
            // INTERNAL_ERROR rather than a configuration that is not enabled.
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * Synchronized with the other writers, so this check-then-store cannot interleave with another
     * add, replace, update or delete on this instance. A second add gets CONFLICT.
     */
    public synchronized VRopsConfigResponse addVropsConfiguration(VRopsRequest request) throws ApiProvidersException {
        if (getStoredConfiguration().getEnabled()) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.CONFLICT,
                    SERVER + " integration is already configured");
        }
        // store registers with the remote server before writing, so a failed login or registration
        // leaves the stored section unchanged.
        return store(complete(request));
    }

    public synchronized VRopsConfigResponse replaceVropsConfiguration(VRopsRequest request) throws ApiProvidersException {
        // Unlike add, this replaces whatever is stored, enabled or not, but still requires all
        // three credentials.
        return store(complete(request));
    }

    /** Applies the given fields over the stored configuration. */
    public synchronized VRopsConfigResponse updateVropsConfiguration(VRopsRequest request) throws ApiProvidersException {
        // configured throws NOT_FOUND when no integration is enabled, so update cannot create one.
        VropsConfig stored = configured();
        // Blank strings and a null alerts flag keep the stored values. A request holding only
        // password "p2" keeps the stored hostname, username and alerts flag.
        return store(new VropsConfig(pick(request.getHostname(), stored.getHostname()),
                pick(request.getUsername(), stored.getUsername()), pick(request.getPassword(), stored.getPassword()),
                request.getEnableAlertsIntegration() == null ? stored.getEnableAlertsIntegration()
                        : request.getEnableAlertsIntegration()));
    }

    /** Removes the configuration; this server's adapter instance is unregistered when reachable. */
    public synchronized void deleteVropsConfiguration() throws ApiProvidersException {
        VropsConfig stored = configured();
        // Unregistering is best effort: a failed login or DELETE is only logged, and the section
        // is cleared anyway.
        try {
            login(stored).call("DELETE", adapterPath(), null);
        } catch (ApiProvidersException e) {
            logger.warn("Unable to unregister from {}: {}", stored.getHostname(), e.getMessage());
        }
        IntegrationClient.writeSection(new VropsConfig());
    }

    public VRopsConfigResponse testVRopsConnection(VRopsRequest request) throws ApiProvidersException {
        // Success only means login worked. Nothing is registered or stored, and the response has
        // empty info and warning.
        login(complete(request));
        return new VRopsConfigResponse();
    }

    /** One page of the objects named like nameFilter, only the active ones when activeOnly. */
    public JsonNode loadObjects(VropsConfig config, String nameFilter, boolean activeOnly, Integer pageSize,
                                Integer pageNumber) throws ApiProvidersException {
        // nameFilter "esx 01", activeOnly true, pageSize 20 and pageNumber null give
        // "?activeOnly=true&name=esx+01&pageSize=20".
        String query = "?activeOnly=" + activeOnly
                + (nameFilter == null ? "" : "&name=" + URLEncoder.encode(nameFilter, StandardCharsets.UTF_8))
                + (pageSize == null ? "" : "&pageSize=" + pageSize) + (pageNumber == null ? "" : "&page=" + pageNumber);
        return login(config).call("GET", "/api/resources" + query, null);
    }

    /** Registers this server with the operations manager, then stores the configuration. */
    private VRopsConfigResponse store(VropsConfig config) throws ApiProvidersException {
        // The PUT body tells the remote server whether alerts are wanted. path("id") yields empty
        // text rather than failing when the answer has no id.
        JsonNode adapter = login(config).call("PUT", adapterPath(),
                Map.of("alertsIntegration", config.getEnableAlertsIntegration()));
        // Written only after the PUT has succeeded.
        IntegrationClient.writeSection(config);
        logger.info("Stored the integration with {}", config.getHostname());
        // The warning stays empty while alerts integration is enabled.
        return new VRopsConfigResponse("Registered adapter instance " + adapter.path("id").asText() + " on "
                + config.getHostname() + ".", config.getEnableAlertsIntegration() ? ""
                : "Alerts integration is disabled: alerts are not sent to " + SERVER + ".");
    }

    private VropsConfig configured() throws ApiProvidersException {
        VropsConfig stored = getStoredConfiguration();
        if (!stored.getEnabled()) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND,
                    SERVER + " integration is not configured");
        }
        return stored;
    }

    private static VropsConfig complete(VRopsRequest request) throws ApiProvidersException {
        // null, empty and whitespace-only values all count as blank, so each of the three fields
        // is required.
        if (StringUtils.isAnyBlank(request.getHostname(), request.getUsername(), request.getPassword())) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "hostname, username and password are required");
        }
        // Boolean.TRUE.equals turns a missing flag into false without unboxing null.
        return new VropsConfig(request.getHostname(), request.getUsername(), request.getPassword(),
                Boolean.TRUE.equals(request.getEnableAlertsIntegration()));
    }

    private static IntegrationClient login(VropsConfig config) throws ApiProvidersException {
        // Each call builds a new client and logs in through the token endpoint; no session is
        // reused between calls.
        return new IntegrationClient(SERVER, config.getHostname())
                .login("/api/auth/token", config.getUsername(), config.getPassword());
    }

    private static String adapterPath() {
        // The adapter is keyed by this log server's host, so store and delete address the same
        // adapter instance.
        return "/api/adapters/" + IntegrationClient.logServerHost();
    }

    /**
     * A blank given value keeps the stored one, so a field cannot be cleared through update.
     */
    private static String pick(String given, String stored) {
        return StringUtils.isBlank(given) ? stored : given;
    }
}
