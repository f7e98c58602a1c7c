/*
 * Bootstraps this node: standalone setup, joining a cluster, approving joining workers, join
 * tokens, and whether the node is still unbootstrapped.
 */
package com.vmware.loginsight.api.providers.deployment;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.DistributedConfig;
import com.vmware.loginsight.config.IConfigSectionHandler;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.database.dao.RBACUserDAO;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;

import controllers.APIController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

public class DeploymentProvider {
    private static final Logger logger = CustomLogger.getLogger(DeploymentProvider.class);
    private static final DeploymentProvider instance = new DeploymentProvider();
    private static final long START_WAIT_MILLIS = TimeUnit.SECONDS.toMillis(20);
    private static final int CONNECT_TIMEOUT_MILLIS = 1000;

    public static DeploymentProvider getInstance() {
        return instance;
    }

    /**
     * True while no DistributedConfig names this node (before bootstrap).
     */
    public boolean isUnknownInstance() {
        try {
            DistributedConfig config = APIConfigManager.getInstance().getConfiguration(DistributedConfig.class);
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
        if (request == null || isBlank(request.getUserName()) || isBlank(request.getPassword())) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "userName and password are required");
        }
        try {
            RBACUserDAO dao = new RBACUserDAO();
            UUID roleId = dao.getOrCreateSuperAdminRole();
            dao.createUser(request.getUserName(), request.getPassword(), request.getEmail(), Set.of(roleId));
        } catch (CassandraException e) {
            logger.error("Cannot store the administrator", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Cannot store the administrator: " + e.getMessage());
        }
        String host = ThriftStubsRegistry.getAddress(ServiceName.DAEMON_SERVICE).getHostString();
        try {
            ConfigAccess.writeStandalone(host, UUID.randomUUID().toString(), newSecret());
        } catch (Exception e) {
            logger.error("Cannot write the configuration of the new deployment", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Cannot write the configuration: " + e.getMessage());
        }
        logger.info("Bootstrapped as a standalone node, administrator {}", request.getUserName());
    }

    public DeployResponse joinExisting(JoinClusterRequest request, String authorization) throws ApiProvidersException {
        throw notImplemented();
    }

    /**
     * Returns once the daemon accepts connections (at the address registered at start).
     *
     * @throws ApiProvidersException SERVICE_UNAVAILABLE when it does not within the wait
     */
    public void waitUntilStarted() throws ApiProvidersException {
        InetSocketAddress registered = ThriftStubsRegistry.getAddress(ServiceName.DAEMON_SERVICE);
        InetSocketAddress daemon = new InetSocketAddress(registered.getHostString(), registered.getPort());
        long deadline = System.currentTimeMillis() + START_WAIT_MILLIS;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(daemon, CONNECT_TIMEOUT_MILLIS);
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
                Thread.currentThread().interrupt();
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.SERVICE_UNAVAILABLE,
                        "Interrupted while waiting for the daemon");
            }
        }
    }

    public ApproveWorkerResponse approveWorker(ApproveWorkerRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    /**
     * A token a new node presents to join this cluster: {"token": ...}.
     */
    public Map<String, String> getJoinToken() throws ApiProvidersException, MissingConfigurationException {
        throw notImplemented();
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    private static String newSecret() {
        byte[] secret = new byte[32];
        new SecureRandom().nextBytes(secret);
        return Base64.getEncoder().encodeToString(secret);
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    /** Builds the sections with the controllers' field mapper and writes them through setConfig. */
    private static class ConfigAccess extends APIController {

        static void writeStandalone(String host, String token, String secret) throws Exception {
            DistributedConfig distributed = jsonMapper.convertValue(
                    Map.of("daemons", List.of(Map.of("host", host, "token", token))), DistributedConfig.class);
            ApiServerConfig current;
            try {
                current = APIConfigManager.getInstance().getApiConfig();
            } catch (MissingConfigurationException e) {
                current = new ApiServerConfig();
            }
            ObjectNode apiNode = jsonMapper.valueToTree(current);
            apiNode.put("sessionSecret", secret);
            ApiServerConfig api = jsonMapper.treeToValue(apiNode, ApiServerConfig.class);

            // The daemon merges them into the configuration file, which APIConfigManager re-reads.
            setConfig(List.of(distributed, api));
        }
    }
}
