/*
 * Node-to-node cluster operations: node checks, restarts, membership and join tokens.
 */
package com.vmware.loginsight.api.providers.internal;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.commons.jointoken.JoinWithTokenRequest;
import com.vmware.loginsight.commons.jointoken.JoinWithTokenResult;
import com.vmware.loginsight.daemon.protocol.commands.ApplyMembershipRequest;
import com.vmware.loginsight.daemon.protocol.commands.ApplyMembershipResult;
import com.vmware.loginsight.daemon.protocol.commands.SetConfigRequest;
import com.vmware.loginsight.daemon.protocol.commands.SetConfigResult;
import com.vmware.loginsight.daemon.protocol.commands.SetTokenRequest;
import com.vmware.loginsight.daemon.protocol.commands.SetTokenResult;

import java.util.Map;

public class InternalClusterProvider {
    private static final InternalClusterProvider instance = new InternalClusterProvider();

    public static InternalClusterProvider getInstance() {
        return instance;
    }

    public Map<String, Object> checkNode(InternalClusterRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public void doRestart(InternalClusterRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public ApplyMembershipResult applyMembership(ApplyMembershipRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public JoinWithTokenResult joinWithToken(JoinWithTokenRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public SetTokenResult setToken(SetTokenRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public SetConfigResult approveMembership(SetConfigRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
