/*
 * Reads, changes and tests the VIDM authentication configuration and reports its state. The
 * server is asked for an OAuth token with the tenant's client credentials, and for its health.
 */
package com.vmware.loginsight.api.providers.vidm;

import static com.vmware.loginsight.api.providers.ApiProvidersHelper.loadConfig;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.aaa.vidb.VIDBConnector;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersHelper;
import com.vmware.loginsight.api.providers.AuditLogger;
import com.vmware.loginsight.api.providers.IntegrationClient;
import com.vmware.loginsight.config.AuthenticationConfig;
import com.vmware.loginsight.config.VIDMAuthenticationConfig;
import com.vmware.loginsight.rbac.RBACUser;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class VIDMProvider {
    private static final VIDMProvider INSTANCE = new VIDMProvider();

    public static VIDMProvider getInstance() {
        return INSTANCE;
    }

    /** The stored configuration, without the client secret. */
    public JsonNode getVIDMConfig() throws ApiProvidersException {
        return ApiProvidersHelper.toJsonWithout(loadConfig(AuthenticationConfig.class).getVIDMAuthConfig(), "password");
    }

    /**
     * Stores the request over the stored configuration; an enabled configuration is saved only
     * when the server grants a token to its client.
     */
    public void configure(VIDMConfigRequest request, RBACUser user) throws ApiProvidersException {
        AuthenticationConfig config = loadConfig(AuthenticationConfig.class);
        VIDMAuthenticationConfig vidm = ApiProvidersHelper.merge(config.getVIDMAuthConfig(), request, VIDMAuthenticationConfig.class);
        if (vidm.isEnabled()) {
            requestToken(vidm);
        }
        config.setVIDMAuthConfig(vidm);
        IntegrationClient.writeSection(config);
        new AuditLogger().logAudit("saved the VIDM configuration of " + vidm.getHostname(), user);
    }

    /** {enabled, state: DISABLED, CONNECTED or UNREACHABLE, message when unreachable}. */
    public JsonNode getState() throws ApiProvidersException {
        VIDMAuthenticationConfig vidm = loadConfig(AuthenticationConfig.class).getVIDMAuthConfig();
        ObjectNode state = JsonNodeFactory.instance.objectNode().put("enabled", vidm.isEnabled());
        if (!vidm.isEnabled()) {
            return state.put("state", "DISABLED");
        }
        try {
            VIDBConnector.getInstance().getJson(vidm.getHostname(), vidm.getPort(), tenantPath(vidm) + "/health", null);
            return state.put("state", "CONNECTED");
        } catch (ApiProvidersException e) {
            return state.put("state", "UNREACHABLE").put("message", e.getMessage());
        }
    }

    /** Asks for a token with the request's settings (over the stored ones); 400 with the server's reason when refused. */
    public void testConnection(VIDMConfigRequest request, RBACUser user) throws ApiProvidersException {
        requestToken(ApiProvidersHelper.merge(loadConfig(AuthenticationConfig.class).getVIDMAuthConfig(), request,
                VIDMAuthenticationConfig.class));
    }

    private static void requestToken(VIDMAuthenticationConfig vidm) throws ApiProvidersException {
        ApiProvidersHelper.require("hostname", vidm.getHostname(), "tenant", vidm.getTenant(),
                "username", vidm.getUsername(), "password", vidm.getPassword());
        String client = Base64.getEncoder().encodeToString(
                (vidm.getUsername() + ":" + vidm.getPassword()).getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> response = VIDBConnector.getInstance().call(vidm.getHostname(), vidm.getPort(),
                tenantPath(vidm) + "/auth/oauthtoken", "Basic " + client, "grant_type=client_credentials");
        if (response.statusCode() != 200) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "VIDM refused the client " + vidm.getUsername() + " (" + response.statusCode() + "): " + response.body());
        }
    }

    private static String tenantPath(VIDMAuthenticationConfig vidm) {
        return "/SAAS/t/" + URLEncoder.encode(vidm.getTenant(), StandardCharsets.UTF_8);
    }
}
