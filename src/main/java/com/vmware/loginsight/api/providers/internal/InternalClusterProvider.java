/*
 * Node-to-node cluster operations: node checks, restarts, membership and join tokens.
 */
package com.vmware.loginsight.api.providers.internal;

import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.deployment.DeploymentProvider;
import com.vmware.loginsight.commons.jointoken.JoinWithTokenRequest;
import com.vmware.loginsight.commons.jointoken.JoinWithTokenResult;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.DistributedConfig;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.config.distributed.DaemonInfo;
import com.vmware.loginsight.daemon.protocol.commands.ApplyMembershipRequest;
import com.vmware.loginsight.daemon.protocol.commands.ApplyMembershipResult;
import com.vmware.loginsight.daemon.protocol.commands.DaemonCommands;
import com.vmware.loginsight.daemon.protocol.commands.SetConfigRequest;
import com.vmware.loginsight.daemon.protocol.commands.SetConfigResult;
import com.vmware.loginsight.daemon.protocol.commands.SetTokenRequest;
import com.vmware.loginsight.daemon.protocol.commands.SetTokenResult;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;

public class InternalClusterProvider {
    private static final InternalClusterProvider instance = new InternalClusterProvider();

    /** Nodes that applied for membership without a token, by host:port, until approved. */
    private final Map<String, ApplyMembershipRequest> applicants = new ConcurrentHashMap<>();

    public static InternalClusterProvider getInstance() {
        return instance;
    }

    /**
     * This node's state: its token and host when it belongs to a cluster, its daemon's address
     * and when the daemon's services started (or that the daemon is unreachable).
     */
    public Map<String, Object> checkNode(InternalClusterRequest request) throws ApiProvidersException {
        Map<String, Object> state = new LinkedHashMap<>();
        try {
            DaemonInfo self = APIConfigManager.getInstance().getConfiguration(DistributedConfig.class).getDaemonForCurrentHost();
            state.put("token", self.getToken());
            state.put("host", self.getHost());
        } catch (Exception e) {
            state.put("token", null);
        }
        InetSocketAddress daemon = ThriftStubsRegistry.getAddress(ServiceName.DAEMON_SERVICE);
        state.put("daemon", daemon.getHostString() + ":" + daemon.getPort());
        try {
            state.put("servicesStartedAt", daemon().getServicesStartTime());
            state.put("status", "RUNNING");
        } catch (TException e) {
            state.put("status", "DAEMON_UNREACHABLE");
        }
        return state;
    }

    /** Asks the daemon to restart the node's services. */
    public void doRestart(InternalClusterRequest request) throws ApiProvidersException {
        try {
            daemon().restartServices();
        } catch (TException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.SERVICE_UNAVAILABLE,
                    "The daemon cannot restart the services: " + e.getMessage());
        }
    }

    /** Records a node asking to join without a token; it waits for an approval (deployment/approve). */
    public ApplyMembershipResult applyMembership(ApplyMembershipRequest request) throws ApiProvidersException {
        if (request.getHost() == null || request.getHost().isEmpty() || request.getPort() <= 0 || request.getApiPort() <= 0) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, "host, port and apiPort are required");
        }
        applicants.put(request.getHost() + ":" + request.getPort(), request);
        return new ApplyMembershipResult().setStatus("PENDING_APPROVAL");
    }

    /** The applicant on host and port, no longer waiting; null when none waits. */
    public ApplyMembershipRequest takeApplicant(String host, int port) {
        return applicants.remove(host + ":" + port);
    }

    public JoinWithTokenResult joinWithToken(JoinWithTokenRequest request) throws ApiProvidersException {
        return DeploymentProvider.getInstance().admitNode(request);
    }

    /** Takes the cluster's join token, on a node that has not joined yet. */
    public SetTokenResult setToken(SetTokenRequest request) throws ApiProvidersException {
        DeploymentProvider.getInstance().setJoinToken(request.getToken());
        return new SetTokenResult();
    }

    /**
     * Stores the configuration the master sends on approving this node, keeping this node's own
     * server settings but the cluster's session secret; only a node that has not joined a cluster
     * yet takes it.
     */
    public SetConfigResult approveMembership(SetConfigRequest request) throws ApiProvidersException {
        if (!DeploymentProvider.getInstance().isUnknownInstance()) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.CONFLICT, "This node already belongs to a cluster.");
        }
        try {
            ApiServerConfig own = APIConfigManager.getInstance().getApiConfig();
            SetConfigResult result = daemon().setConfig(request);
            DeploymentProvider.getInstance().keepServerSettings(own);
            return result;
        } catch (MissingConfigurationException | TException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.SERVICE_UNAVAILABLE,
                    "The daemon cannot store the configuration: " + e.getMessage());
        }
    }

    private static DaemonCommands.Iface daemon() throws TException {
        return ThriftStubsRegistry.getClientStub(ServiceName.DAEMON_SERVICE, "internalCluster");
    }
}
