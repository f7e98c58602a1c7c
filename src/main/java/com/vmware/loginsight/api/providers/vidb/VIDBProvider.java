/*
 * Reads and changes the VIDB authentication configuration and tests connections to the server:
 * the tenant's OpenID discovery document is asked for.
 */
package com.vmware.loginsight.api.providers.vidb;

import static com.vmware.loginsight.api.providers.ApiProvidersHelper.loadConfig;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.aaa.vidb.VIDBConnector;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersHelper;
import com.vmware.loginsight.api.providers.AuditLogger;
import com.vmware.loginsight.api.providers.IntegrationClient;
import com.vmware.loginsight.api.providers.vidb.request.VIDBConfigRequest;
import com.vmware.loginsight.api.providers.vidb.request.VIDBRequest;
import com.vmware.loginsight.config.AuthenticationConfig;
import com.vmware.loginsight.config.VIDBAuthenticationConfig;
import com.vmware.loginsight.rbac.RBACUser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class VIDBProvider {
    private static final VIDBProvider INSTANCE = new VIDBProvider();

    public static VIDBProvider getInstance() {
        return INSTANCE;
    }

    public JsonNode getVIDBConfig() throws ApiProvidersException {
        return ApiProvidersHelper.convert(loadConfig(AuthenticationConfig.class).getVIDBAuthConfig(), JsonNode.class);
    }

    /**
     * Stores the request over the stored configuration and answers it; an enabled configuration
     * is saved only when the server knows the tenant.
     */
    public JsonNode configure(VIDBConfigRequest request, RBACUser user) throws ApiProvidersException {
        AuthenticationConfig config = loadConfig(AuthenticationConfig.class);
        VIDBAuthenticationConfig vidb = ApiProvidersHelper.merge(config.getVIDBAuthConfig(), request, VIDBAuthenticationConfig.class);
        if (vidb.isEnabled() && status(vidb) != 200) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "VIDB does not know the tenant " + vidb.getTenant() + ".");
        }
        config.setVIDBAuthConfig(vidb);
        IntegrationClient.writeSection(config);
        new AuditLogger().logAudit("saved the VIDB configuration of " + vidb.getHostname(), user);
        return getVIDBConfig();
    }

    /**
     * The HTTP status the test answers with: the status of the tenant's discovery document.
     */
    public int testConnection(VIDBRequest request, RBACUser user) throws ApiProvidersException {
        return status(ApiProvidersHelper.convert(request, VIDBAuthenticationConfig.class));
    }

    private static int status(VIDBAuthenticationConfig vidb) throws ApiProvidersException {
        ApiProvidersHelper.require("hostname", vidb.getHostname(), "tenant", vidb.getTenant());
        return VIDBConnector.getInstance().call(vidb.getHostname(), vidb.getPort(), tenantPath(vidb.getTenant())
                + "/.well-known/openid-configuration", null, null).statusCode();
    }

    /** The path of the tenant's endpoints on the server. */
    public static String tenantPath(String tenant) {
        return "/t/" + URLEncoder.encode(tenant, StandardCharsets.UTF_8);
    }
}
