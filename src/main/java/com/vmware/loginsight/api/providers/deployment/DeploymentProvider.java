/*
 * Bootstraps this node: standalone setup, joining a cluster (and admitting joining nodes on the
 * master), approving joining workers, join tokens, and whether the node is still unbootstrapped.
 */
package com.vmware.loginsight.api.providers.deployment;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.ApiClient;
import com.vmware.loginsight.api.ApiException;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.internal.InternalClusterProvider;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.commons.SerializationUtil;
import com.vmware.loginsight.commons.jointoken.JoinWithTokenRequest;
import com.vmware.loginsight.commons.jointoken.JoinWithTokenResult;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.ConfigWriter;
import com.vmware.loginsight.config.DistributedConfig;
import com.vmware.loginsight.config.IConfigSectionHandler;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.config.SecurityConfig;
import com.vmware.loginsight.daemon.protocol.commands.ApplyMembershipRequest;
import com.vmware.loginsight.daemon.protocol.commands.SetConfigRequest;
import com.vmware.loginsight.daemon.protocol.commands.SetConfigResult;
import com.vmware.loginsight.database.dao.RBACUserDAO;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;

import controllers.APIController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.logging.log4j.Logger;

/**
 * Moves this node out of its unbootstrapped state, either as a cluster of one or as a member of a
 * cluster, and on a node that already runs a cluster it admits newcomers. Standalone setup stores
 * an administrator and then writes a DistributedConfig that lists only this node's daemon,
 * together with a new session secret. Joining posts the join token to the master's joinWithToken
 * endpoint; there admitNode checks the token, appends the newcomer through addNode and returns the
 * cluster's distributed, security and session settings, which the joiner writes locally. Worker
 * approval takes a token-less path: it takes a pending applicant from InternalClusterProvider,
 * pushes the configuration to it, and records the worker only after it answers. Every method that
 * writes configuration except keepServerSettings is synchronized on the one shared instance, and
 * every write goes through the nested ConfigAccess helper.
 */
public class DeploymentProvider {
    private static final Logger logger = CustomLogger.getLogger(DeploymentProvider.class);
    /**
     * Created eagerly; the synchronized methods lock this object, so their configuration changes
     * run one at a time for callers that go through getInstance.
     */
    private static final DeploymentProvider instance = new DeploymentProvider();
    /**
     * Total time waitUntilStarted keeps retrying; each attempt can add up to
     * CONNECT_TIMEOUT_MILLIS plus a 250 ms pause.
     */
    private static final long START_WAIT_MILLIS = TimeUnit.SECONDS.toMillis(20);
    private static final int CONNECT_TIMEOUT_MILLIS = 1000;
    private static final String JOIN_PATH = "/api/v2/internal/cluster/joinWithToken";
    private static final String APPROVE_PATH = "/api/v2/internal/cluster/approveMembership";

    public static DeploymentProvider getInstance() {
        return instance;
    }

    /**
     * True while no DistributedConfig names this node (before bootstrap).
     */
    public boolean isUnknownInstance() {
        try {
            DistributedConfig config = APIConfigManager.getInstance().getConfiguration(DistributedConfig.class);
            // A config with an empty daemon list counts as unknown, the same as a null or missing
            // one, so setJoinToken accepts a token until at least one daemon is listed.
            return config == null || config.getDaemons().isEmpty();
        } catch (MissingConfigurationException e) {
            return true;
        }
    }

    /**
     * Creates the administrator with the Super Admin role, generates the cluster's session secret
     * and writes the DistributedConfig naming this node alone and the ApiServerConfig holding the
     * secret.
     */
    public synchronized void setupStandalone(DeployMasterRequest request) throws ApiProvidersException {
        // Blank means null or whitespace only; the email is passed on as given and may be null.
        if (request == null || isBlank(request.getUserName()) || isBlank(request.getPassword())) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "userName and password are required");
        }
        try {
            // The administrator is stored before any configuration is written, so a Cassandra
            // failure here leaves the configuration untouched.
            RBACUserDAO dao = new RBACUserDAO();
            UUID roleId = dao.getOrCreateSuperAdminRole();
            dao.createUser(request.getUserName(), request.getPassword(), request.getEmail(), Set.of(roleId));
        } catch (CassandraException e) {
            logger.error("Cannot store the administrator", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Cannot store the administrator: " + e.getMessage());
        }
        // The daemon's registered address becomes the only daemon entry; a random UUID serves as
        // its token and newSecret supplies the session secret.
        InetSocketAddress daemon = ThriftStubsRegistry.getAddress(ServiceName.DAEMON_SERVICE);
        try {
            ConfigAccess.writeStandalone(daemon.getHostString(), daemon.getPort(), UUID.randomUUID().toString(), newSecret());
        } catch (Exception e) {
            logger.error("Cannot write the configuration of the new deployment", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Cannot write the configuration: " + e.getMessage());
        }
        logger.info("Bootstrapped as a standalone node, administrator {}", request.getUserName());
    }

    /**
     * Joins the cluster of the master the request names: asks it to admit this node with the
     * join token (joinWithToken, carrying the caller's authorization) and stores the cluster's
     * configuration it hands back, keeping this node's own server settings.
     */
    public synchronized DeployResponse joinExisting(JoinClusterRequest request, String authorization) throws ApiProvidersException {
        // The port must be positive; the secure flag selects https or http for the master's URL.
        if (request == null || isBlank(request.getMasterHost()) || isBlank(request.getToken()) || request.getMasterPort() <= 0) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "masterHost, masterPort and token are required");
        }
        InetSocketAddress daemon = ThriftStubsRegistry.getAddress(ServiceName.DAEMON_SERVICE);
        JoinWithTokenResult result;
        try {
            // The URL has an empty path and the request below adds JOIN_PATH; a
            // MalformedURLException is an IOException, so it lands in the BAD_REQUEST branch.
            URL master = new URL(request.isSecure() ? "https" : "http", request.getMasterHost(), request.getMasterPort(), "");
            // The body carries this node's daemon host and port so the master can list it, and the
            // caller's authorization is sent along to the master.
            result = new ApiClient(null, null, master).withAuthorization(authorization).request(JoinWithTokenResult.class,
                    "POST", JOIN_PATH, ConfigAccess.toJson(new JoinWithTokenRequest(request.getToken(), daemon.getHostString(), daemon.getPort())));
        } catch (ApiException e) {
            // The master's HTTP status is passed through, e.g. a FORBIDDEN from its admitNode for
            // a wrong token comes back as FORBIDDEN.
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.fromStatusCode(e.getStatusCode()), e.getMessage());
        } catch (IOException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, "Invalid master address: " + e.getMessage());
        }
        try {
            DistributedConfig distributed = ConfigAccess.fromJson(result.getDistributedConfig(), DistributedConfig.class);
            // The security section is taken from the master as it is; the local server section
            // keeps its own values and only its sessionSecret is replaced. All three sections go
            // in one write.
            ConfigAccess.write(List.of(distributed, ConfigAccess.fromJson(result.getSecurityConfig(), SecurityConfig.class),
                    ConfigAccess.with(currentApiConfig(), "sessionSecret", result.getSessionSecret())));
            logger.info("Joined the cluster of {} as node {}", request.getMasterHost(), result.getNodeToken());
            // The node count is the size of the daemon list the master returned, which already
            // includes this node because the master's addNode appended it.
            return new DeployResponse(result.getNodeToken(), distributed.getDaemons().size());
        } catch (Exception e) {
            logger.error("Cannot store the configuration of the cluster", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Cannot store the configuration of the cluster: " + e.getMessage());
        }
    }

    /**
     * Admits a node that presents the cluster's join token: adds it to the DistributedConfig and
     * answers its token with the cluster's configuration.
     *
     * @throws ApiProvidersException FORBIDDEN when the token is not the cluster's
     */
    public synchronized JoinWithTokenResult admitNode(JoinWithTokenRequest request) throws ApiProvidersException {
        try {
            SecurityConfig security = APIConfigManager.getInstance().getSecurityConfig();
            String token = request == null ? null : request.getToken();
            // With no join token set on this cluster, every request is refused.
            // MessageDigest.isEqual compares the whole arrays rather than stopping at the first
            // differing byte, and arrays of different lengths compare unequal.
            if (isBlank(security.getJoinToken()) || token == null
                    || !MessageDigest.isEqual(token.getBytes(StandardCharsets.UTF_8), security.getJoinToken().getBytes(StandardCharsets.UTF_8))) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.FORBIDDEN, "The join token is not valid.");
            }
            // The newcomer's node token is a fresh random UUID; host and port come from its
            // request.
            String nodeToken = UUID.randomUUID().toString();
            // A node that joins again on the same host and port replaces its old entry, so it ends
            // up listed once, under the new token.
            DistributedConfig distributed = addNode(request.getHost(), request.getPort(), nodeToken);
            ConfigAccess.write(List.of(distributed));
            logger.info("Node {} on {}:{} joined the cluster", nodeToken, request.getHost(), request.getPort());
            // The security section goes back serialized as loaded, join token included, so the new
            // member holds the same token.
            return new JoinWithTokenResult(nodeToken, ConfigAccess.toJsonString(distributed), ConfigAccess.toJsonString(security),
                    currentApiConfig().getSessionSecret());
        } catch (ApiProvidersException e) {
            // Rethrown as is so that FORBIDDEN is not turned into INTERNAL_ERROR by the generic
            // catch below.
            throw e;
        } catch (Exception e) {
            logger.error("Cannot admit the node", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Cannot admit the node: " + e.getMessage());
        }
    }

    /**
     * Returns once the daemon accepts connections (at the address registered at start).
     *
     * @throws ApiProvidersException SERVICE_UNAVAILABLE when it does not within the wait
     */
    public void waitUntilStarted() throws ApiProvidersException {
        InetSocketAddress registered = ThriftStubsRegistry.getAddress(ServiceName.DAEMON_SERVICE);
        // Built again from the host string and port, so the name is resolved here rather than
        // reusing the registered address object.
        InetSocketAddress daemon = new InetSocketAddress(registered.getHostString(), registered.getPort());
        // The deadline is checked only after a failed attempt, so at least one connection is
        // always tried, even when the wait has nearly run out.
        long deadline = System.currentTimeMillis() + START_WAIT_MILLIS;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(daemon, CONNECT_TIMEOUT_MILLIS);
                // The socket only probes whether the port is open; try-with-resources closes it at
                // once.
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() >= deadline) {
                    throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.SERVICE_UNAVAILABLE,
                            "The daemon at " + daemon + " is not answering");
                }
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before giving up, so callers further up can still
                // see the interruption.
                Thread.currentThread().interrupt();
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.SERVICE_UNAVAILABLE,
                        "Interrupted while waiting for the daemon");
            }
        }
    }

    /**
     * Approves a worker that applied for membership without a token (legacy join): adds it to
     * the DistributedConfig and sends it the cluster's configuration (approveMembership).
     */
    public synchronized ApproveWorkerResponse approveWorker(ApproveWorkerRequest request) throws ApiProvidersException {
        // A null request skips the lookup and ends in the same NOT_FOUND as a host and port with
        // no pending applicant.
        ApplyMembershipRequest applied = request == null ? null
                : InternalClusterProvider.getInstance().takeApplicant(request.getHost(), request.getPort());
        if (applied == null) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND, "No node on this host and port is waiting for approval.");
        }
        String nodeToken = UUID.randomUUID().toString();
        try {
            // The entry uses the host and port from the worker's application, not from the
            // approval request.
            DistributedConfig distributed = addNode(applied.getHost(), applied.getPort(), nodeToken);
            List<IConfigSectionHandler> sections = List.of(distributed, APIConfigManager.getInstance().getSecurityConfig(), currentApiConfig());
            SetConfigRequest config = new SetConfigRequest().setConfigBlob(ConfigWriter.generateConfigXml(sections, null, false)).setConfigGeneration(-42);
            // The worker is reached over plain http on the API port it applied with; the body is
            // the Java-serialized SetConfigRequest.
            byte[] answer = new ApiClient(null, null, new URL("http", applied.getHost(), applied.getApiPort(), ""))
                    .request(byte[].class, "POST", APPROVE_PATH, SerializationUtils.serialize(config));
            // The reply must deserialize as a SetConfigResult; only after that is the worker
            // written into this node's DistributedConfig.
            SerializationUtil.deserializeSecure(SetConfigResult.class, new ByteArrayInputStream(answer));
            ConfigAccess.write(List.of(distributed));
            return new ApproveWorkerResponse(nodeToken, distributed.getDaemons().size());
        } catch (ApiException e) {
            // An error status from the worker's endpoint becomes BAD_GATEWAY; every other failure
            // becomes INTERNAL_ERROR below.
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_GATEWAY, "The worker refused the approval: " + e.getMessage());
        } catch (Exception e) {
            logger.error("Cannot approve the worker", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Cannot approve the worker: " + e.getMessage());
        }
    }

    /**
     * A token a new node presents to join this cluster: {"token": ...}. It is made on the first
     * call and kept in the SecurityConfig.
     */
    public synchronized Map<String, String> getJoinToken() throws ApiProvidersException, MissingConfigurationException {
        SecurityConfig security = APIConfigManager.getInstance().getSecurityConfig();
        // The token is created on first use: 32 random bytes, Base64-encoded into 44 characters.
        // Later calls return the stored value.
        if (isBlank(security.getJoinToken())) {
            try {
                // with returns a new section object, and it is this copy, now holding the token,
                // that the map below is built from.
                security = ConfigAccess.with(security, "joinToken", newSecret());
                ConfigAccess.write(List.of(security));
            } catch (Exception e) {
                logger.error("Cannot store the join token", e);
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                        "Cannot store the join token: " + e.getMessage());
            }
        }
        return Map.of("token", security.getJoinToken());
    }

    /**
     * Sets the cluster's join token on this node; only a node that has not joined a cluster yet
     * takes it.
     */
    public synchronized void setJoinToken(String token) throws ApiProvidersException {
        // A node that already lists daemons is refused with CONFLICT, which keeps a member's token
        // from being replaced.
        if (!isUnknownInstance()) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.CONFLICT, "This node already belongs to a cluster.");
        }
        try {
            // The token is stored as given in this node's SecurityConfig, replacing any token
            // already there.
            ConfigAccess.write(List.of(ConfigAccess.with(APIConfigManager.getInstance().getSecurityConfig(), "joinToken", token)));
        } catch (Exception e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Cannot store the token: " + e.getMessage());
        }
    }

    /**
     * Stores the cluster's session secret in this node's server section as it was before, so the
     * node keeps its own server settings.
     */
    public void keepServerSettings(ApiServerConfig own) throws ApiProvidersException {
        try {
            // The given section is written back with only its sessionSecret replaced by the one
            // currently in effect.
            ConfigAccess.write(List.of(ConfigAccess.with(own, "sessionSecret", currentApiConfig().getSessionSecret())));
        } catch (Exception e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Cannot store the server settings: " + e.getMessage());
        }
    }

    /** The DistributedConfig with the node added, in place of any node listed on the same host and port. */
    private static DistributedConfig addNode(String host, int port, String token) throws Exception {
        DistributedConfig current = APIConfigManager.getInstance().getConfiguration(DistributedConfig.class);
        // Entries are matched on host string equality and port; the match works on the daemon list
        // of the loaded config.
        current.getDaemons().removeIf(daemon -> daemon.getHost().equals(host) && daemon.getPort() == port);
        ObjectNode node = ConfigAccess.tree(current);
        // withArray returns the existing daemons array, or creates it if absent, and the new entry
        // is appended at its end.
        node.withArray("daemons").addObject().put("host", host).put("port", port).put("token", token);
        // The edited tree is read back into a DistributedConfig, so the caller gets a typed
        // section that includes the new daemon.
        return ConfigAccess.fromJson(node.toString(), DistributedConfig.class);
    }

    private static ApiServerConfig currentApiConfig() {
        try {
            return APIConfigManager.getInstance().getApiConfig();
        } catch (MissingConfigurationException e) {
            // With no server section yet, a default-constructed one stands in, so callers can
            // still set a field on it and write it.
            return new ApiServerConfig();
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    private static String newSecret() {
        // 32 bytes encode to 44 Base64 characters (11 four-character groups, the last one padded).
        byte[] secret = new byte[32];
        new SecureRandom().nextBytes(secret);
        return Base64.getEncoder().encodeToString(secret);
    }

    /** Builds the sections with the controllers' field mapper and writes them through setConfig. */
    private static class ConfigAccess extends APIController {

        static void writeStandalone(String host, int port, String token, String secret) throws Exception {
            // The section is built from a map literal through the controllers' mapper, with
            // exactly one daemon entry.
            DistributedConfig distributed = jsonMapper.convertValue(
                    Map.of("daemons", List.of(Map.of("host", host, "port", port, "token", token))), DistributedConfig.class);
            write(List.of(distributed, with(currentApiConfig(), "sessionSecret", secret)));
        }

        /** The daemon merges the sections into the configuration file, which APIConfigManager re-reads. */
        static void write(List<IConfigSectionHandler> sections) throws Exception {
            setConfig(sections);
        }

        /** A copy of section with one field set. */
        @SuppressWarnings("unchecked")
        static <T> T with(T section, String field, String value) throws IOException {
            // The unchecked cast holds because treeToValue reads into section.getClass(); the tree
            // comes from valueToTree, so the object passed in is left unchanged.
            return (T) jsonMapper.treeToValue(tree(section).put(field, value), section.getClass());
        }

        static ObjectNode tree(Object value) {
            return jsonMapper.valueToTree(value);
        }

        static byte[] toJson(Object value) throws IOException {
            return jsonMapper.writeValueAsBytes(value);
        }

        static String toJsonString(Object value) throws IOException {
            return jsonMapper.writeValueAsString(value);
        }

        static <T> T fromJson(String json, Class<T> cls) throws IOException {
            return jsonMapper.readValue(json, cls);
        }
    }
}
